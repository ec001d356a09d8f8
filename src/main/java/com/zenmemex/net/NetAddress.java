/*
 * Holds the business-operation codes that callers pass as the method argument to WebNetTool and
 * ZzBusClient, which send them as the request's bussno. Each field is a public static but
 * non-final String, so any code can reassign it at run time. ZzBusClient compares some codes
 * against literal strings rather than these fields, so a changed value must be matched there too.
 */
package com.zenmemex.net;

public class NetAddress {
	public static String Mverifycode = "KCverifycode";
	/**
	 * getcon and getsubwayUpdate compare the method against the literal "KCMemberbyid" to attach
	 * the device id for a logged-in user, so this value must stay equal to that literal.
	 */
	public static String Memberbyid = "KCMemberbyid";
	public static String KCCityInfo_test = "KCCityInfo_test";
	public static String NearStation = "KCNearStation";
	
	public static String NearLine = "KCNearLine";
	public static String PassLine = "KCPassLine";
	public static String Announcement = "KCAnnouncement";
	public static String CollectLine = "KCCollectLine";
	public static String CancelCollectLine = "KCCancelCollectLine";
	public static String FuzzyLine = "KCFuzzyLine";
	public static String LineInfo = "KCLineInfo";
	public static String BusInfo = "KCBusInfo";
	public static String KCComplain = "KCComplain";
	public static String KCMyQRCode = "KCMyQRCode";
	public static String KCMyQRCode1 = "KCMyQRCode1";
	
	public static String KCQRRecharge = "KCQRRecharge";
	public static String KCUserCollectLine = "KCUserCollectLine";
	public static String KCUserType = "KCUserType";
	public static String KCSystemInfo = "KCSystemInfo";
	/**
	 * getconBase and getconBase2 compare against this field, while getcon and getsubwayUpdate
	 * compare against the literal "KClogin"; the login special cases only stay consistent while
	 * the value is unchanged.
	 */
	public static String KClogin = "KClogin";
	public static String KCAppVersion = "KCAppVersion";
	
	public static String KCregister = "KCregister";
	public static String KCretrievePwd = "KCretrievePwd";
	public static String KCAdvertList = "KCAdvertList";
	public static String KCAddAd = "KCAddAd";
	public static String KCAddAdVisitor = "KCAddAdVisitor";
	public static String KCAddAdVisitorList = "KCAddAdVisitorList";
	public static String KCAdCommentList = "KCAdCommentList";
	public static String KCAddAdComment = "KCAddAdComment";
	
	
	public static String KCAddPay = "KCAddPay";
	public static String KCMyBalancebyid = "KCMyBalancebyid";
	public static String KCRecharge = "KCRecharge";
	public static String KCRechargeRecord = "KCRechargeRecord";
	public static String KCMmodifyInfo = "KCMmodifyInfo";
	public static String KCClearCollectLine = "KCClearCollectLine";
	public static String KCFeedback = "KCFeedback";
	public static String KCMyMessage = "KCMyMessage";
	public static String KCUserSubmit= "KCUserSubmit";
	public static String KCFreezeUser= "KCFreezeUser";
}
