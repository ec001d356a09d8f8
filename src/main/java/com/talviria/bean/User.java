/*
 * Plain user profile with a getter and setter per field. The status fields hold numeric codes as
 * strings, so compare them with strings such as "1" rather than with numbers. The last three
 * fields describe a driver's payment QR code, not the user's own account.
 */
package com.talviria.bean;

/**
 * 用户信息
 */
public class User {
	private String id;//用户id
	private String mobile;//手机号
	private String nickname;//昵称
	private String headpic;//头像地址
	private String type;//用户类型 UserType.id
	private String state;//申请状态 1 有效
	/**
	 * Audit state and real-name status are separate fields, so a user can pass the audit while
	 * certification is still 0 or 1.
	 */
	private String aduitstate;//审核状态 0 待审 1 通过 2 未通过
	private String certificationStatus;//实名认证 0 未认证 1 认证中 2 已认证
	private String freezestate;//冻结状态 1 冻结
	private float balance;//余额
	private String userid;//司机二维码: 司机id
	private String lineno;//司机二维码: 线路号
	private String qid;//司机二维码: 二维码id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAduitstate() {
		return aduitstate;
	}

	public void setAduitstate(String aduitstate) {
		this.aduitstate = aduitstate;
	}

	public String getCertificationStatus() {
		return certificationStatus;
	}

	public void setCertificationStatus(String certificationStatus) {
		this.certificationStatus = certificationStatus;
	}

	public String getFreezestate() {
		return freezestate;
	}

	public void setFreezestate(String freezestate) {
		this.freezestate = freezestate;
	}

	/**
	 * Unlike the status fields, balance is numeric and reads 0 when it was never set.
	 */
	public float getBalance() {
		return balance;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLineno() {
		return lineno;
	}

	public void setLineno(String lineno) {
		this.lineno = lineno;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}
}
