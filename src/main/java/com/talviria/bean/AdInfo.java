/*
 * Holds one advertisement's server fields as public mutable values: its content, media, author,
 * pricing, play counts and comment data. It also turns the numeric ad state into a localized label
 * read through AppConfig.context.
 */
package com.talviria.bean;

import com.bean.config.AppConfig;
import com.ixvera.phonebus.R;

public class AdInfo {
	public String id;
	public String content;
	public String video;
	public String videoImg;
	public String[] imgs;
	public String title;
	public String type;
	public String userid;
	public String nickname;
	public String headpic;
	public String createTime;
	public int pageview;
	public int adstate;//广告状态：0-待支付（刊登广告时默认状态）1-待审核（广告支付成功时修改为待审核状态）2-待播放（广告通过审核时修改为待播放）3-拒绝（广告审核没有通过）4-播放中（广告达到播放日期时改为播放中）5-已结束（广告播放达到截止日期或播放次数达到后改为已结束）
	public String addate;//广告刊登日期，支付成功后写入
	public float scalecost;//价格缓存。如果竞拍成功该价格写入竞拍成功价格，如果竞拍不成功则为起拍价格
	public float scale;//投放多少次
	public float totalcost;//刊登该广告总共花费多少钱scale*scalecost
	public int earn;
	public int adtime;//播放多少秒
	public String payid;//对应的支付编号
	public float auction;//竞拍加价
	public String cnickname;
	public String ccontent;
	public int ccount;//拥有评论
	public int finished;//播放完成数
	
	
	
	
	/**
	 * Values 0 to 3 each pick their own string resource. Any other value, including 4, 5 or a
	 * negative number, falls to the adstate4 label, so adstate 5 returns R.string.adstate4.
	 */
	public String getAdstatess() {
		String adstatess;
		switch (this.adstate) {
		case 0:
			adstatess=AppConfig.context.getString(R.string.adstate0);
			break;
		case 1:
			adstatess=AppConfig.context.getString(R.string.adstate1);
			break;
		case 2:
			adstatess=AppConfig.context.getString(R.string.adstate2);
			break;
		case 3:
			adstatess=AppConfig.context.getString(R.string.adstate3);
			break;
		default:
			adstatess=AppConfig.context.getString(R.string.adstate4);
			break;
		}
		return adstatess;
	}
	
	
}
