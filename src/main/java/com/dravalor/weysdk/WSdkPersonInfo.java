/*
 * Carries one user's profile as public strings that start empty, plus isFriend and distance. The
 * no-argument constructor keeps these defaults, and the twelve-argument constructor overwrites
 * every field in declaration order.
 */
package com.dravalor.weysdk;

public class WSdkPersonInfo {
    public String nickName = "";
	public String openId = "";
	public String gender = "";  
	public String pictureSmall = "";
	public String pictureMiddle = "";
	public String pictureLarge = "";
	public String province = "";
	public String city = "";
	/**
	 * isFriend and distance have package access only, so code outside com.dravalor.weysdk cannot read
	 * them.
	 */
	boolean isFriend = false;
	/**
	 * distance stays -1 unless the twelve-argument constructor supplies another value, so an
	 * instance built with no arguments reads -1.
	 */
	float distance = -1.f;
	public String lang = "";
	public String country = "";
	public WSdkPersonInfo(){
		
	}
	public WSdkPersonInfo(String _nickName,String _openId,String _gender,String _pictureSmall,String _pictureMiddle,
			String _pictureLarge,String _province,String _city,boolean _isFriend,float _distance,String _lang,String _country){
		nickName = _nickName;
		openId = _openId;
		gender = _gender;
		pictureSmall = _pictureSmall;
		pictureMiddle = _pictureMiddle;
		pictureLarge = _pictureLarge;
		province = _province;
		city = _city;
		isFriend = _isFriend;
		distance = _distance;
		lang = _lang;
		country = _country;
	}
}
