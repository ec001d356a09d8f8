package com.talviria.bean;

/**
  * 乘车卡信息
  *
 */
public class CardInfo {
	/**
	 * Every field is a string, price included; parse before any arithmetic.
	 */
	public String lineno;//线路号
	public String qrImgUrl;//二维码图片地址
	public String price;//票价
	public String userid;//用户id
	public String qid;//二维码id
}
