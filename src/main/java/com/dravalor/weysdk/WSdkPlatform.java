/*
 * Acts as a singleton front end that forwards game calls to one WSdkPlatform_Comm backend. Most
 * public methods pack their arguments into a Message and post it to a Handler on the main looper;
 * handleMessage matches the message code and runs the private _MainThread method, which unpacks
 * the arguments and calls the backend if one is set. A few getters and lifecycle hooks instead
 * call the backend directly on the caller's thread. init_wsdk must run before any posting method,
 * because it creates the Handler. The backend comes either from setPlatform or, during init, from
 * a class loaded by name. The class also routes text shares to social modules, records Adjust
 * events and triggers IAP restore.
 */
package com.dravalor.weysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import jp.co.dravalor.social.ISocialCallback;

public class WSdkPlatform {
	private static final String TAG = "WSdkPlatform";
	/**
	 * Message codes stored in msg.what. handleMessage switches on them to pick the main-thread
	 * handler, so each value must stay unique.
	 */
	public static final int eMessage_WSdkInit = 0;
	public static final int eMessage_WSdkLogin = 1;
	public static final int eMessage_WSdkLogout = 2;
	public static final int eMessage_WSdkRecharge = 3;
	public static final int eMessage_WSdkAccountMgr = 4;
	public static final int eMessage_WSdkCreateFloatButton = 5;
	public static final int eMessage_WSdkShowFloatButton = 6;
	public static final int eMessage_WSdkStartMTA = 7;
	public static final int eMessage_WSdkReportQQ = 8;
	public static final int eMessage_WSdkReportGameUser = 9;
	public static final int eMessage_WSdkLoginUin = 10;
	public static final int eMessage_WSdkRefreshPicData = 11;
	public static final int eMessage_WSdkCheckCode = 12;
	public static final int eMessage_WSdkStartInMobi = 13;
	public static final int eMessage_WSdkInitInnerCall = 14;
	public static final int eMessage_WSdkICShowList = 15;
	public static final int eMessage_WSdkShowForum = 16;
	public static final int eMessage_WSdkLoginOpenID = 17;
	public static final int eMessage_WSdkGetPayInfo = 18;
	public static final int eMessage_WSdkShare = 19;
	public static final int eMessage_WSdkSharePhoto = 20;
	public static final int eMessage_WSdkRefreshWXToken = 21;
	public static final int eMessage_WSdkQueryMyInfo = 22;
	public static final int eMessage_WSdkQueryFriendsInfo = 23;
    public static final int eMessage_WSdklaunchPay = 24;
    public static final int eMessage_WSdkQueryInventory = 25;
	
	
	/**
	 * Backend ids. ePlatform_None means no backend has been chosen yet, and the init handler acts
	 * only while m_nPlatform still holds it.
	 */
	public static final int ePlatform_None = 0;
	public static final int ePlatform_Txwy = 1;
	public static final int ePlatform_OpenID = 2;
	/**
	 * Created lazily by getInstance; after the first call, every call returns this same object.
	 */
	public static WSdkPlatform s_instance = null;
	/**
	 * Stays null until init_wsdk calls initHandler, so every method that calls sendMessage depends
	 * on init_wsdk having run first.
	 */
	private Handler m_Handler;
	private Activity m_activity;
	private Context m_context;
	private int     m_nPlatform = ePlatform_None;
	/**
	 * Every forwarding method checks this for null, so calls made before a backend exists either
	 * do nothing or return a default value.
	 */
	private WSdkPlatform_Comm m_WSdkPlatform = null;
	public static WSdkPlatform getInstance(){
		if( s_instance == null ){
			s_instance = new WSdkPlatform();
		}
		return s_instance;
	}
	/**
	 * Installs a backend directly. If nPlatform is not ePlatform_None, a later WSdkPlatformInit
	 * hits the early return in its main-thread handler and never reinitialises or replaces this
	 * backend.
	 */
	public void setPlatform(int nPlatform,WSdkPlatform_Comm WSdkPlatform)
	{
		m_nPlatform = nPlatform;
		m_WSdkPlatform = WSdkPlatform;
	}
	/**
	 * Stores the Activity and Context that the init handler later passes to the backend's init,
	 * then builds the Handler that all posting methods need.
	 */
	public void init_wsdk(Context context, Activity activity)
	{
		Log.d("weysdk", "init_wsdk");
		m_context = context;
		m_activity = activity;
		initHandler();
	}
	
	private void initHandler()
	{
		// all SDK calls are dispatched onto the main thread
		m_Handler = new Handler(Looper.getMainLooper()){
		    @Override  
		    public void handleMessage(Message msg) {   
		    	// Runs on the main thread in posting order; each case hands the whole Message to
		    	// the method that knows its argument layout.
		    	switch (msg.what)
		    	{
		    	case eMessage_WSdkInit:
		    		WSdkPlatformInit_mainThread(msg);
		    		break;
		    	case eMessage_WSdkLogin:
		    		WSdkLogin_MainThread(msg);
		    		break;
		    	case eMessage_WSdkLogout:
		    		WSdkLogout_MainThread(msg);
		    		break;
		    	case eMessage_WSdkRecharge:
		    		WSdkRecharge_MainThread(msg);
		    		break;
		    	case eMessage_WSdkAccountMgr:
		    		WSdkAccountMgr_MainThread(msg);
		    		break;
		    	case eMessage_WSdkCreateFloatButton:
		    		WSdkCreateFloatButton_MainThread(msg);
		    		break;
		    	case eMessage_WSdkShowFloatButton:
		    		WSdkShowFloatButton_MainThread(msg);
		    		break;
		    	case eMessage_WSdkReportGameUser:
		    		WSdkReportGameUser_MainThread(msg);
		    		break;
		    	case eMessage_WSdkLoginUin:
		    		WSdkLoginUin_MainThread(msg);
		    		break;
		    	case eMessage_WSdkRefreshPicData:
		    		WSdkRefreshPicData_MainThread(msg);
		    		break;
		    	case eMessage_WSdkCheckCode:
		    		WSdkCheckCode_MainThread(msg);
		    		break;   
		    	case eMessage_WSdkStartInMobi:
		    		WSdkStartInMobi_MainThread(msg);
		    		break;	
		    	case eMessage_WSdkShowForum:
		    		WSdkShowForum_MainThread(msg);
		    		break;
		    	case eMessage_WSdkLoginOpenID:
		    		WSdkLoginOpenID_MainThread(msg);
		    		break;
		    	case eMessage_WSdkShare:
		    		WSdkShare_MainThread(msg);
		    		break;
		    	case eMessage_WSdkSharePhoto:
		    		WSdkSharePhoto_MainThread(msg);
		    		break;
		    	case eMessage_WSdkRefreshWXToken:
		    		WSdkRefreshWeixinToken_MainThread(msg);
		    		break;
		    	case eMessage_WSdkQueryMyInfo:
		    		WSdkQueryMyInfo_MainThread(msg);
		    		break;
		    	case eMessage_WSdkQueryFriendsInfo:
		    		WSdkQueryFriendsInfo_MainThread(msg);
		    		break;
		    	case eMessage_WSdklaunchPay:
		    		WSdklaunchPay_MainThread(msg);
		    		break;
		    	case eMessage_WSdkQueryInventory:
					WSdkQueryInventory_MainThread(msg);
		    		break;
		    	}   
		    }   
		};
	}
	
	/**
	 * Reads the layout built by WSdkPlatformInit: arg1 is the platform id, arg2 the orientation,
	 * and obj holds appId, appKey, appSecret and the debug flag in that order.
	 */
	private void WSdkPlatformInit_mainThread(Message msg)
	{
		Log.d("weysdk","WSdkPlatformInit_mainThread");
		// Only the first init, or one that follows a setPlatform call with a None id, gets past
		// this check.
		if( m_nPlatform != ePlatform_None ){
			return;
		}
		// The id is stored before the backend is built, so even if loading the class fails, a
		// later init with a non-zero id is ignored. Passing 0 keeps the state at None and allows
		// another attempt.
		m_nPlatform = msg.arg1;
		int orient = msg.arg2;
		Object[] argsObj = (Object[])msg.obj;
		
		String appId = (String)argsObj[0];
		String appKey = (String)argsObj[1];
		String appSecret = (String)argsObj[2];
		// The flag arrives as a boxed Boolean, because Object[] cannot hold a primitive, and is
		// unboxed here.
		boolean bDebug = (Boolean)argsObj[3];
		try
		{
			// Backends are created by name through reflection, so each class needs a public
			// no-argument constructor and must implement WSdkPlatform_Comm. A missing class or a
			// failed cast is caught and printed, and m_WSdkPlatform keeps its earlier value. An id
			// that matches neither branch also keeps it, for example 5 when a backend was set with
			// id None.
			if( m_nPlatform == ePlatform_Txwy )
			{
				m_WSdkPlatform = (WSdkPlatform_Comm)(Class.forName("com.dravalor.weysdk.WSdkPlatform_Txwy").newInstance());
			}
			else if( m_nPlatform == ePlatform_OpenID )
			{
				m_WSdkPlatform = (WSdkPlatform_Comm)(Class.forName("com.dravalor.weysdk.WSdkPlatform_OpenID").newInstance());
			}
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
		// Initialisation runs only when a backend exists, using the activity and context saved by
		// init_wsdk.
		if( m_WSdkPlatform != null )
		{
			m_WSdkPlatform.init(m_activity, m_context, appId, appKey, appSecret, orient, bDebug);	
		}
	}
	/**
	 * Returns at once; the backend is chosen and initialised later, when the main thread handles
	 * the message.
	 */
	public void WSdkPlatformInit(int nPlatform,String appId, String appKey, String appSecret, int orient,boolean bDebug){
		Message ms = new Message();
		ms.what = eMessage_WSdkInit;
		ms.obj = new Object[]{appId,appKey,appSecret,bDebug};
		ms.arg1 = nPlatform;
		ms.arg2 = orient;
		m_Handler.sendMessage(ms);
	}

	private void WSdkLogin_MainThread(Message msg){
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.login();
		}
	}
	public void WSdkLogin(){
		Message ms = new Message();
		ms.what = eMessage_WSdkLogin;
		m_Handler.sendMessage(ms);
	}
	
	/**
	 * The platform id travels in arg1, so no boxing is needed.
	 */
	private void WSdkLoginOpenID_MainThread(Message msg)
	{
		int nPlatform = msg.arg1;
		if( m_WSdkPlatform!= null )
		{
			m_WSdkPlatform.loginOpenID(nPlatform);
		}
	}
	
	public void WSdkLoginOpenID(int nPlatform)
	{
		Message ms = new Message();
		ms.what = eMessage_WSdkLoginOpenID;
		ms.arg1 = nPlatform;
		m_Handler.sendMessage(ms);
	}
	/**
	 * Runs on the caller's thread, bypassing the Handler. With no backend it returns a new
	 * WSdkPayInfo whose fields are all empty strings.
	 */
	public WSdkPayInfo WSdkGetPayInfo(){
		if(m_WSdkPlatform!=null){
			return m_WSdkPlatform.getPayInfo();
		}
		return new WSdkPayInfo();
	}
	private void WSdkLogout_MainThread(Message msg){
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.logout();
		}
	}
	public void WSdkLogout(){
		Message ms = new Message();
		ms.what = eMessage_WSdkLogout;
		m_Handler.sendMessage(ms);
	}
	
	/**
	 * The four slots must match the order in WSdkRecharge's array; slot 2 is a boxed Float, and a
	 * different type there would throw ClassCastException on the main thread.
	 */
	private void WSdkRecharge_MainThread(Message msg){
		Object[] paramsObj = (Object[])msg.obj;
		String productId = (String)paramsObj[0];
		String serverId = (String)paramsObj[1];
		float productCount = (Float) paramsObj[2];
		String payload = (String)paramsObj[3];
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.recharge(productId,serverId,productCount,payload);
		}
	}
    private void WSdkQueryInventory_MainThread(Message msg){
        Object[] paramsObj = (Object[])msg.obj;
        String zoneID = (String)paramsObj[0];
        // Logs the zone id and forwards it as the only argument to the backend's queryInventory.
        Log.d("WSdkPlatform", "dbg : WSdkPlatform.java WSdkQueryInventory_MainThread()" + zoneID);
        if(m_WSdkPlatform!=null){
            m_WSdkPlatform.queryInventory(zoneID);
        }
    }
	/**
	 * productCount is autoboxed to Float when the array is built, for example 1.0f becomes Float
	 * 1.0, and is unboxed in the handler.
	 */
	public void WSdkRecharge(String productId,String serverId,float productCount,String payload){
		Message ms = new Message();
		ms.what = eMessage_WSdkRecharge;
		ms.obj = new Object[]{productId,serverId,productCount,payload};
		m_Handler.sendMessage(ms);
	}
    public void WSdkQueryInventory(String zoneID){
        Log.d("WSdkPlatform", "dbg : WSdkPlatform.java WSdkQueryInventory() serverId = " + zoneID );
        Message ms = new Message();
        ms.what = eMessage_WSdkQueryInventory;
        ms.obj = new Object[]{zoneID};
        m_Handler.sendMessage(ms);
    }
	/**
	 * The four strings travel in obj in call order, and serviceType travels in arg1.
	 */
	private void WSdklaunchPay_MainThread(Message msg)
	{
		Object[] paramsObj = (Object[])msg.obj;
		String openID = (String)paramsObj[0];
		String openKey = (String)paramsObj[1];
		String zoneId = (String)paramsObj[2];
		String serviceCode = (String)paramsObj[3];
		int serviceType = msg.arg1;
		if( m_WSdkPlatform != null )
		{
			m_WSdkPlatform.launchPay(openID,openKey,zoneId,serviceCode,serviceType);
		}
	}
	public void WSdklaunchPay(String openID,String openKey,String zoneId,String serviceCode,int serviceType)
	{
		Message ms = new Message();
		ms.what = eMessage_WSdklaunchPay;
		ms.obj = new Object[]{openID,openKey,zoneId,serviceCode};
		ms.arg1 = serviceType;
		m_Handler.sendMessage(ms);
	}
	/**
	 * This and the next three getters call the backend synchronously and fall back to false or an
	 * empty string when none is set.
	 */
	public boolean WSdkIsLogin(){
		boolean bLogin = false;
		if(m_WSdkPlatform!=null){
			bLogin = m_WSdkPlatform.isLogin();
		}
		return  bLogin;
	}
	public String WSdkGetUid(){
		String sUid = "";
		if(m_WSdkPlatform!=null){
			sUid = m_WSdkPlatform.getUid();
		}
		return  sUid;
	}
	public String WSdkGetNickName(){
		String sNickName = "";
		if(m_WSdkPlatform!=null){
			sNickName = m_WSdkPlatform.getNickName();
		}
		return  sNickName;
	}	
	public String WSdkGetSession(){
		String sSession = "";
		if(m_WSdkPlatform!=null){
			sSession = m_WSdkPlatform.getSession();
		}
		return  sSession;
	}
	private void WSdkAccountMgr_MainThread(Message msg){
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.accountMgr();
		}
	}
	public void WSdkAccountMgr(){
		Message ms = new Message();
		ms.what = eMessage_WSdkAccountMgr;
		m_Handler.sendMessage(ms);
	}
	/**
	 * The message carries no arguments; the backend creates the button on the main thread.
	 */
	private void WSdkCreateFloatButton_MainThread(Message msg){
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.createFloatButton();
		}
	}
	public void WSdkCreateFloatButton(){
		Message ms = new Message();
		ms.what = eMessage_WSdkCreateFloatButton;
		m_Handler.sendMessage(ms);
	}
	/**
	 * Coordinates arrive as boxed Integer and the flag as a boxed Boolean, in the order
	 * WSdkShowFloatButton packs them.
	 */
	private void WSdkShowFloatButton_MainThread(Message msg){
		Object[] paramsObj = (Object[])msg.obj;
		int x = (Integer)paramsObj[0];
		int y = (Integer)paramsObj[1];
		boolean bshow = (Boolean)paramsObj[2];
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.showFloatButton(x,y,bshow);
		}
	}
	public void WSdkShowFloatButton(int x,int y,boolean bshow){
		Message ms = new Message();
		ms.what = eMessage_WSdkShowFloatButton;
		ms.obj = new Object[]{x,y,bshow};
		m_Handler.sendMessage(ms);
	}
	/**
	 * Unlike create and show, destroying the button calls the backend directly on the caller's
	 * thread.
	 */
	public void WSdkDestroyFloatButton(){
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.destroyFloatButton();
		}
	}	 	
	public void WSdkStartMTA(String appId,String uid){

	}
	public void WSdkReportQQ(String qqnum){
		Message ms = new Message();
		ms.what = eMessage_WSdkReportQQ;
		ms.obj = new Object[]{qqnum};
		m_Handler.sendMessage(ms);
	}
	/**
	 * Although public, this is reached through the Handler; it expects world name, account and
	 * level in that order, all as strings.
	 */
	public void WSdkReportGameUser_MainThread(Message msg){
		Object[] paramsObj = (Object[])msg.obj;
		String worldName = (String)paramsObj[0];
		String account = (String)paramsObj[1];
		String lvl = (String)paramsObj[2];
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.reportGameUser(worldName, account, lvl);
		}
	}
	public void WSdkReportGameUser(String worldName,String account,String lvl){
		Message ms = new Message();
		ms.what = eMessage_WSdkReportGameUser;
		ms.obj = new Object[]{worldName,account,lvl};
		m_Handler.sendMessage(ms);
	}
	
	/**
	 * Calls onExit synchronously rather than through the Handler.
	 */
	public void WSdkExit(){
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.onExit();
		}
	}
	/**
	 * Number and password travel together in obj and are passed to loginUin in that order.
	 */
	private void WSdkLoginUin_MainThread(Message msg){
		Object[] paramsObj = (Object[])msg.obj;
		String usernumber = (String)paramsObj[0];
		String pw = (String)paramsObj[1];
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.loginUin(usernumber, pw);
		}
	}
	public void WSdkLoginUin(String usernumber,String pw){
		Message ms = new Message();
		ms.what = eMessage_WSdkLoginUin;
		ms.obj = new Object[]{usernumber,pw};
		m_Handler.sendMessage(ms);
	}
	
	
	private void WSdkRefreshPicData_MainThread(Message msg){
		Object[] paramsObj = (Object[])msg.obj;
		String userAccount = (String)paramsObj[0];
		
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.refreshPicData(userAccount);
		}
	}
	public void WSdkRefreshPicData(String userAccount){
		Message ms = new Message();
		ms.what = eMessage_WSdkRefreshPicData;
		ms.obj = new Object[]{userAccount};
		m_Handler.sendMessage(ms);
	}
	
	/**
	 * The byte array is the one the caller placed in the message; an in-process Handler does not
	 * copy obj.
	 */
	private void WSdkCheckCode_MainThread(Message msg){
		Object[] paramsObj = (Object[])msg.obj;
		String userAccount = (String)paramsObj[0];
		byte[] userCode = (byte[])paramsObj[1];
		
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.checkCode(userAccount, userCode);
		}
	}
	public void WSdkCheckCode(String userAccount,byte[] userCode){
		Message ms = new Message();
		ms.what = eMessage_WSdkCheckCode;
		ms.obj = new Object[]{userAccount,userCode};
		m_Handler.sendMessage(ms);
	}
	
	private void WSdkStartInMobi_MainThread(Message msg){  // InMobi obsoleted
		Log.w("WSdkPlatform", "WSdkStartInMobi - InMobi obsoleted!");
	}
	
	public void WSdkStartInMobi(String appid){  // InMobi obsoleted
		Message ms = new Message();
		ms.what = eMessage_WSdkStartInMobi;
		ms.obj = new Object[]{appid};
		m_Handler.sendMessage(ms);
	}
	
	public void WSdkInitInnerCall(String appid, boolean isText){
		Message ms = new Message();
		ms.what = eMessage_WSdkInitInnerCall;
		ms.obj = new Object[]{appid, isText};
		m_Handler.sendMessage(ms);
	}
	public void WSdkICShowList(String NickName,String sToken){
		Message ms = new Message();
		ms.what = eMessage_WSdkICShowList;
		ms.obj = new Object[]{NickName, sToken};
		m_Handler.sendMessage(ms);
	}
	private void WSdkShowForum_MainThread(Message msg){
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.showForum();
		}
	}
	public void WSdkShowForum(){
		Message ms = new Message();
		ms.what = eMessage_WSdkShowForum;
		m_Handler.sendMessage(ms);
	}	
	
	/**
	 * This and WSdkOnNewIntent forward Activity callbacks synchronously, so the backend sees them
	 * on whatever thread the Activity uses.
	 */
	public void WSdkOnActivityResult(int requestCode, int responseCode, Intent intentData){
		if(m_WSdkPlatform!=null)
		{
			m_WSdkPlatform.onActivityResult(requestCode,responseCode,intentData);
		}
	}
	public void WSdkOnNewIntent(Intent intent)
	{
		if(m_WSdkPlatform!=null)
		{
			m_WSdkPlatform.onNewIntent(intent);
		}
	}
	
	/**
	 * Returns Build.SERIAL after logging it; any exception is rethrown wrapped in a
	 * RuntimeException.
	 */
	public String WSdkGetIdentify()
	{
		try {
            String sIdentify =  Build.SERIAL;
            Log.d("dbg : SN = ", sIdentify);
            return sIdentify;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads back the four values WSdkShare stored under these keys; Bundle.getString returns null
	 * for a missing key, which replaces the empty defaults. The share goes to snsModule, not the
	 * backend, and only when a backend is set.
	 */
	private void WSdkShare_MainThread(Message msg)
	{
		Bundle resdata = msg.getData();
		String snsPlatform = "",tex = "",url = "",addImage = "";
		snsPlatform = resdata.getString("snsPlatform");
		tex = resdata.getString("tex");
		url = resdata.getString("url");
		addImage = resdata.getString("addImage");
		
		if(m_WSdkPlatform!=null){
			snsModule(snsPlatform,tex,url,addImage);
		}
	}
	/**
	 * Passes the values through a Bundle instead of obj; the key names must match those read in
	 * WSdkShare_MainThread.
	 */
	public void WSdkShare(String snsPlatform,String tex,String url,String addImage)
	{
		Message msg = new Message();
		msg.what = eMessage_WSdkShare;
		Bundle resdata = new Bundle();
		resdata.putString("snsPlatform", snsPlatform);
		resdata.putString("tex", tex);
		resdata.putString("url", url);
		resdata.putString("addImage", addImage);
		msg.setData(resdata);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * The four arguments are stored under these keys by WSdkSharePhoto and read back in the same
	 * positions, so sharePhoto receives them in call order.
	 */
	private void WSdkSharePhoto_MainThread(Message msg)
	{
		Bundle resdata = msg.getData();
		String snsPlatform = "",tex = "",url = "",addImage = "";
		snsPlatform = resdata.getString("scene");
		tex = resdata.getString("media_tag");
		url = resdata.getString("image_data");
		addImage = resdata.getString("image_data_length");
		
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.sharePhoto(snsPlatform,tex,url,addImage);
		}
	}
	public void WSdkSharePhoto(String snsPlatform,String tex,String url,String addImage)
	{
		Message msg = new Message();
		msg.what = eMessage_WSdkSharePhoto;
		Bundle resdata = new Bundle();
		resdata.putString("scene", snsPlatform);
		resdata.putString("media_tag", tex);
		resdata.putString("image_data", url);
		resdata.putString("image_data_length", addImage);
		msg.setData(resdata);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * The next three handlers forward argument-free requests to the backend when one is set.
	 */
	private void WSdkRefreshWeixinToken_MainThread(Message msg)
	{
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.refreshWeixinToken();
		}
	}
	
	public void WSdkRefreshWeixinToken()
	{
		Message msg = new Message();
		msg.what = eMessage_WSdkRefreshWXToken;
		m_Handler.sendMessage(msg);
	}
	
	private void WSdkQueryMyInfo_MainThread(Message msg)
	{
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.queryMyInfo();
		}
	}
	
	public void WSdkQueryMyInfo()
	{
		Message msg = new Message();
		msg.what = eMessage_WSdkQueryMyInfo;
		m_Handler.sendMessage(msg);
	}
	
	private void WSdkQueryFriendsInfo_MainThread(Message msg)
	{
		if(m_WSdkPlatform!=null){
			m_WSdkPlatform.queryFriendsInfo();
		}
	}
	
	public void WSdkQueryFriendsInfo()
	{
		Message msg = new Message();
		msg.what = eMessage_WSdkQueryFriendsInfo;
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * This getter and the next three run synchronously and return an empty string or false when no
	 * backend is set.
	 */
	public String WSdkGetChannelId()
	{
		if(m_WSdkPlatform!=null){
			return m_WSdkPlatform.getChannelId();
		}else{
			return "";
		}
	}
	
	public String WSdkGetAppId()
	{
		if(m_WSdkPlatform!=null){
			return m_WSdkPlatform.getAppId();
		}else{
			return "";
		}
	}
	
	public boolean WSdkIsPlatformInstalled(int platform)
	{
		if(m_WSdkPlatform!=null){
			return m_WSdkPlatform.isPlatformInstalled(platform);
		}else{
			return false;
		}
	}
	
	public boolean WSdkSwitchUser(boolean bChangeAccount)
	{
		if(m_WSdkPlatform!=null){
			return m_WSdkPlatform.SwitchUser(bChangeAccount);
		}else{
			return false;
		}
	}
	
	/**
	 * Picks a module by exact, case-sensitive name: "twitter" matches none, so nothing is posted.
	 * The Line module gets no image argument. A null snsPlatform throws at equals.
	 */
	public void snsModule(String snsPlatform, String message, String addUrl, String addImage)
	{
		Log.e("---snsModule args: --->", "snsPlatform: " + snsPlatform + " message: " + message + " addUrl: " + addUrl + " addImage: "+ addImage);
		// A new callback per share, whose only effect is logging the outcome.
		cb callback = new cb();
		if(snsPlatform.equals("Twitter"))
        {
			jp.co.dravalor.social.twitter.Module.postMessage(message,addUrl,addImage,callback);
        }
        else if (snsPlatform.equals("Line"))
        {
        	jp.co.dravalor.social.line.Module.postMessage(message,addUrl,callback);
        }
        else if (snsPlatform.equals("Facebook"))
        {
        	jp.co.dravalor.social.facebook.Module.postMessage(message,addUrl,addImage,callback);
        }
        else if (snsPlatform.equals("Share"))
        {
        	jp.co.dravalor.social.share.Module.postMessage(message,addUrl,addImage,callback);
        }
	}
	
	/**
	 * Receives each share's result; both methods only write a debug log line.
	 */
	public class cb implements ISocialCallback {

		public void OnSuccess() {
			Log.d("---snsModule callback--->", "success");
		}

		public void OnFailure() {
			Log.d("---snsModule callback--->", "failure");
		}
	}
	
	/**
	 * A true isLogin records one Adjust event with no revenue. Otherwise a different event token
	 * is recorded with amount as JPY revenue, for example 480 becomes 480 JPY.
	 */
	public void WSdkAdjustTrackLogin(boolean isLogin, float amount)
	{
		if (isLogin)
		{
			Log.d("=================adkust trace==================", "login");
			AdjustEvent adjustEvent = new AdjustEvent("f41hbm");
			Adjust.trackEvent(adjustEvent);
		}
		else
		{
			Log.d("=================adkust trace==================", "trcharge");
			AdjustEvent adjustEvent = new AdjustEvent("df4amo");
			adjustEvent.setRevenue(amount, "JPY");
			Adjust.trackEvent(adjustEvent);
		}
	}
	
	/**
	 * Restore is requested only when the IAP module reports it is set up; otherwise the call does
	 * nothing.
	 */
	public void WsdkCallIapRestore()
	{
		if (jp.co.dravalor.IAP.Module.isSetup())
		{
			Log.d("IAPMain", "jp.co.dravalor.IAP.Module.restore()");
			jp.co.dravalor.IAP.Module.restore();
		}
	}
}
