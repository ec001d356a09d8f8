/*
 * Holds one payment verification record from the server and converts its numeric pay type and its
 * channel string into localized labels read through AppConfig.context.
 */
package com.talviria.bean;

import com.bean.config.AppConfig;
import com.ixvera.phonebus.R;

public class DanInfo {
	public String id;
	public String lineno;
	public String userid;
	public int paytype;//1              :刷公交卡,2         :刷公交卡预充,3      :二维码,4           :银联刷卡,5                  :微信(红包),6           :支付宝
	public String recno;//凭证号
	public String amount;//验证金额
	public String channel;//渠道：alipay/wx/app
	public String state;//状态：-1/0/1
	public String paytime;//验证时间
	public String nickname;
	public String headpic;
	public String type;//1：个人，2：导游
	public String usertype;//用户类型 1：个人2：导游

	
	/**
	 * Values 1 to 5 each pick their own string. 6 and any other value, including 0, fall to
	 * paytype6.
	 */
	public String getPayType() {
		String payTypes = null;
		 switch (paytype) {
		case 1:
			payTypes =  AppConfig.context.getString(R.string.paytype1);
			break;
		case 2:
			payTypes =  AppConfig.context.getString(R.string.paytype2);
		break;
		case 3:
			payTypes =  AppConfig.context.getString(R.string.paytype3);
		    break;
		case 4:
			payTypes =  AppConfig.context.getString(R.string.paytype4);
			break;
		case 5:
			payTypes =  AppConfig.context.getString(R.string.paytype5);
			break;
		default:
			payTypes = AppConfig.context.getString(R.string.paytype6);
		    break;
		}
		return payTypes;
	}

	
	/**
	 * Compares channel case-sensitively with string constants, so a null channel, "app" or
	 * "Alipay" all give the payye1 label.
	 */
	public String getOayState() {
		String PayState=null;
		if ("alipay".equals(channel)) {
			PayState= AppConfig.context.getString(R.string.payzfb);
		}else if ("wx".equals(channel)) {
			PayState= AppConfig.context.getString(R.string.paywx);
		}else {
			PayState= AppConfig.context.getString(R.string.payye1);
		}
		
		return PayState;
	}
	
	
	
}
