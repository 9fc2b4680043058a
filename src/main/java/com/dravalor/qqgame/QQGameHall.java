/*
 * Holds the login data from a launch intent sent by the game hall and hands it out as byte arrays.
 * The constructor reads the extras only when the intent marks the start as coming from the hall;
 * launch then sends a notification broadcast back, and does nothing otherwise. Missing text or
 * byte values come back as empty arrays rather than null.
 */
package com.dravalor.qqgame;

import android.content.Context;
import android.content.Intent;

public class QQGameHall implements CommonKey ,GameToHallBroadcast{

	/**
	 * Gates both the reading of extras and the launch broadcast.
	 */
	private boolean		isEnable = false;
	private long 		account= 0;
	/**
	 * Never read from the intent; only setPassword fills it.
	 */
	private byte[] 		password= null;
	private byte[] 		a2a2key= null;
	private String 		chid= null;
	private String 		statChannel= null;
	/**
	 * Only stored; no method here reads it.
	 */
	private boolean 	savePassword= false;
	private Context 	context= null;

	/**
	 * Reads the login data passed in when the game is started from the hall.
	 */
	public QQGameHall(Context context, Intent intent) {
		this.context = context;
		if (intent == null) {
			this.isEnable = false;
		} else {
			// When false, every other field keeps its default.
			this.isEnable = intent.getBooleanExtra(KEY_START_FROM_HALL, false);
			if(this.isEnable){
				this.account = intent.getLongExtra(KEY_CUR_ACCOUNT, 0);
				// Null if the extra is absent; getA2A2Key turns that into an empty array.
				this.a2a2key=  intent.getByteArrayExtra(KEY_INTENT_A2A2KEY);
				this.chid=intent.getStringExtra(KEY_INTENT_REPORT_CHID);
				this.statChannel=intent.getStringExtra(KEY_INTENT_REPORT_STATCHANNEL);
			}
		}
	}
	
	/**
	 * Notifies the hall that the game has finished starting.
	 */
	public void launch() {
		if (this.isEnable) {
			// Sent only when started from the hall; KEY_ID and KEY_GAME_ID go out as int extras.
			Intent intent = new Intent(
					"com.tencent.qqgame.gamenotification");
			intent.putExtra("KEY_ID",
					3);
			intent.putExtra("KEY_GAME_ID",
					10059);
			this.context.sendBroadcast(intent);
		}
	}
	
	public void login() {
	}

	public boolean isEnable() {
		return this.isEnable;
	}

	public byte[] getAccount() {
		// Decimal text in the default charset, e.g. 12345 becomes the bytes of "12345"; the
		// default 0 gives "0", never an empty array.
		return Long.toString(this.account).getBytes();
		
	}

	public byte[] getPassword() {
		if(this.password==null)
			return new byte[0];
		// Returns the stored array itself, so a caller's changes show up in later calls.
		return this.password;
	}

	public byte[] getA2A2Key() {
		if(a2a2key==null)
			return new byte[0];
		return this.a2a2key;
	}

	public byte[] getChid() {
		// Null and empty strings both yield a new empty array.
		if(this.chid==null || this.chid.isEmpty())
			return new byte[0];
		return this.chid.getBytes();
	}

	public byte[] getstatChannel() {
		if(this.statChannel==null || this.statChannel.isEmpty())
			return new byte[0];
		return this.statChannel.getBytes();
	}
	
	public void setAccount(long account) {
		this.account = account;
	}

	/**
	 * Keeps the caller's array by reference.
	 */
	public void setPassword(byte[] password) {
		this.password = password;
	}
	
	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

}
