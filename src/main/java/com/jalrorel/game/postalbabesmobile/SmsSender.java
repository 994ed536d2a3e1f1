/*
 * Sends one text message through the platform SMS manager, returning true on success and false if
 * the send throws.
 */
package com.jalrorel.game.postalbabesmobile;

import android.telephony.gsm.SmsManager;

public final class SmsSender {
	
	public static boolean sendSms( String server, String message ) {
		boolean result = false;
		try {
			SmsManager smsmgr = SmsManager.getDefault();
			smsmgr.sendTextMessage(server, null, message, null, null);
			result = true;
		} catch (Exception e) {
		}
		
		return result;
	}
}
