/*
 * Constant intent extra names; QQGameHall reads KEY_START_FROM_HALL, KEY_CUR_ACCOUNT,
 * KEY_INTENT_A2A2KEY, KEY_INTENT_REPORT_CHID and KEY_INTENT_REPORT_STATCHANNEL from its launch
 * intent.
 */
package com.dravalor.qqgame;

/**
 * Shared intent extra keys.
 */
public interface CommonKey {

	/**
	 * Lookups use the string value, not the constant name, and several values differ from their
	 * names, so the sender must use exactly these values.
	 */
	String KEY_CUR_ACCOUNT = "KEY_CURACCOUNT";
	String KEY_CUR_PWD = "KEY_CUR_PWD";
	String KEY_GAME_VERSION = "KEY_GAMEVERSION";
	String KEY_ACCESSTYPE = "KEY_ACCESSTYPE";
	String KEY_RESBASE = "KEY_RESBASE";
	String KEY_START_FROM_HALL = "KEY_START_FROM_HALL";
	String KEY_FEED_URL = "KEY_FEEDURL";

	String KEY_INTENT_REPORT_BUSI = "KEY_REPORT_BUSI";
	String KEY_INTENT_WT_UIN = "KEY_WTLOGINACCOUNT";
	String KEY_INTENT_REPORT_CHID = "KEY_REPORT_CHID";
	String KEY_INTENT_REPORT_STATCHANNEL="KEY_REPORT_STATCHANNEL";

	/**
	 * These keys use short lowercase values unlike the KEY_ ones above.
	 */
	String KEY_INTENT_MSF_ENCRYPT_D3_AUTH_IED = "encrypt_d3_auth";
	String KEY_INTENT_MSF_D3A_ST = "d3a_st";
	String KEY_INTENT_MSF_A8 = "a8";
	String KEY_INTENT_MSF_SID = "sid";
	String KEY_INTENT_MSF_ENCRYPT_AUTH_MG = "encrypt_auth";
	String KEY_INTENT_MSF_SvcType = "d3_SvcType";
	String KEY_INTENT_A2A2KEY = "a2_a2key";
}
