/*
 * Sends a text message and shows the send result as a toast, and derives a carrier id from the
 * SIM's network code. SendSMS registers a new receiver for the send-status action and hands the
 * SMS manager a broadcast PendingIntent carrying that action; the receiver picks a toast from the
 * result code and then unregisters itself. GetCarrier reads the subscriber id or SIM operator,
 * parses the mobile country and network codes from its leading digits, and maps the network code
 * to 1, 2, 3 or 0.
 */
package com.dravalor.crossbattle.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class SMS
{

	/**
	 * The receiver's filter and the PendingIntent's intent both use this action, which is how the
	 * send result reaches the receiver.
	 */
	private static String SMS_SEND_ACTION = "SMS_SEND_ACTIOIN_FOR_THE_HORDE";
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION_FOR_THE_HORDE";
	/**
	 * Holds only the latest receiver; each SendSMS call overwrites it.
	 */
	private mServiceReceiver mReceiver01;
    private mServiceReceiver mReceiver02;
    
    public class mServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			Log.d("onReceive", "onReceive Success~~~~");
			String action = intent.getAction();
			// Other actions are ignored and leave the receiver registered.
			if(action.equals(SMS_SEND_ACTION))
			{
				try
				{
					Log.d("SMS_SEND_ACTIOIN", "SMS_SEND_ACTIOIN Success~~~~");
					// Result code set by the system for the sent broadcast; codes with no case
					// here show no toast.
					switch(getResultCode())
					{
					case Activity.RESULT_OK:
						Log.d("RESULT_OK", "RESULT_OK Success~~~~");
							Toast.makeText(AnI2dActivity.i2dActivity, "\u77ed\u4fe1\u5df2\u53d1\u9001\uff0c\u652f\u4ed8\u7ed3\u679c\uff0c\u8bf7\u7559\u610f\u90ae\u4ef6\u3002", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(AnI2dActivity.i2dActivity, "\u53d1\u9001\u77ed\u4fe1\u5931\u8d25", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(AnI2dActivity.i2dActivity, "\u53d1\u9001\u77ed\u4fe1\u5931\u8d25 RADIO_OFF", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    	Toast.makeText(AnI2dActivity.i2dActivity, "\u53d1\u9001\u77ed\u4fe1\u5931\u8d25 NULL_PDU", Toast.LENGTH_SHORT).show();
                        break;
					}
				}
				catch (Exception e)
				{
					e.getStackTrace();
				}
				// Each send registers its own receiver, so it is released once its result is in.
				context.unregisterReceiver(this);
			}
		}
	}

	/**
	 * Num is the destination number and msg the body; no delivery-report intent is passed.
	 */
	public void SendSMS(String Num, String msg)
	{
		
		SmsManager sms = SmsManager.getDefault();
		mReceiver01 = new mServiceReceiver();
		AnI2dActivity.i2dActivity.registerReceiver(mReceiver01,new IntentFilter(SMS_SEND_ACTION));
		try
		{
			Intent itSend = new Intent(SMS_SEND_ACTION);
			PendingIntent sendPI = PendingIntent.getBroadcast(AnI2dActivity.i2dActivity,0,itSend,0);
			sms.sendTextMessage(Num, null, msg, sendPI, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A send that throws will never broadcast a result, so the receiver is released here
			// instead.
			AnI2dActivity.i2dActivity.unregisterReceiver(mReceiver01);
		}
    }

	/**
	 * Static, so values from an earlier call remain when a later call reads nothing, for example
	 * on PHONE_TYPE_NONE.
	 */
	private static String m_MCCMNCMIN = null;
	private static int m_iMCC = -1;
	private static int m_iMNC = -1;
	public static int GetCarrier()
	{
		// 0 when the activity, telephony service or a known network code is missing.
		int state=0;
		if (AnI2dActivity.i2dActivity != null)
		{
			Log.d("TelephonyManager","TelephonyManager Start~~~~");
			TelephonyManager tm = (TelephonyManager)AnI2dActivity.i2dActivity.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) 
			{
				Log.d("TelephonyManager","TelephonyManager Success~~~~");
				try
				{
					// Both the GSM subscriber id and the SIM operator string begin with the
					// three-digit country code followed by the network code.
					if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
						m_MCCMNCMIN = tm.getSubscriberId();
					else if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
					{
					}
					else
						m_MCCMNCMIN = tm.getSimOperator();
					// Example: "31026..." gives MCC 310 and MNC 26, which matches no case below,
					// so 0 is returned.
					if (m_MCCMNCMIN != null && m_MCCMNCMIN.length() >= 3) 
					{
						m_iMCC = Integer.parseInt(m_MCCMNCMIN.substring(0, 3));
					}
					// Only two digits are taken, so a three-digit network code is cut to its first
					// two.
					if (m_MCCMNCMIN != null && m_MCCMNCMIN.length() >= 5) 
					{
						m_iMNC = Integer.parseInt(m_MCCMNCMIN.substring(3, 5));
					}
				}
				catch (Exception e)
				{
					// A non-numeric prefix lands here and keeps the previous MCC and MNC.
					Log.d("m_iMNC","m_iMNC Failure~~~~");
				}
				
				// Map the mobile network code to a carrier id
				switch (m_iMNC)
				{
					// MNC -1, meaning never parsed, and any unlisted code leave state at 0.
					case 0:
					case 2:
					case 7:
						state=1;
						break;
					case 3:
					case 5:
						state=3;
						break;
					case 1:
					case 6:
						state=2;
						break;
				}		
			}
			else
				Log.d("TelephonyManager","TelephonyManager Failure~~~~");
		}
		else
			Log.d("AnI2dActivity","AnI2dActivity Failure~~~~");
		return state;
	}
	
	

}
