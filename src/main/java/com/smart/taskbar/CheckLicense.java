/*
 * Checks a user-supplied key against one derived from the device id, which is read once in the
 * constructor. checkKey returns a status code for missing id, missing key, match or mismatch.
 * genKey builds the expected seven-letter uppercase key.
 */
package com.smart.taskbar;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CheckLicense {

	public static final int LICENSE_OK = 0;
	public static final int IMEI_FAIL = 1;
	public static final int LICENSE_FAIL = 2;
	public static final int USER_KEY_NULL = 3;
	private String IMEI;
	private TelephonyManager mTeleMgr;
	
	public CheckLicense(Context context){
		mTeleMgr = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = mTeleMgr.getDeviceId();
	}
	
	public int checkKey(String userKey) {
		if(IMEI == null)
			return IMEI_FAIL;
		
		if(userKey == null)
			return USER_KEY_NULL;
		
		String key = genKey(IMEI);
		if(key.equals(userKey))
			return LICENSE_OK;
		else
			return LICENSE_FAIL;
	}

	public String genKey(String IMEI) {
		char key[] = new char[7];
		int i,j;
		int k = 1;
		int numCheck = -1;
		int len = IMEI.length();
		// Ids shorter than 15 characters are padded with 1, 2, 3 and so on, so a 13-character id
		// gets "12" appended. Characters past index 14 are never read.
		if (len < 15) {
			for (i = len; i < 15; i++){
				IMEI = IMEI + k;
				k++;
			}
		}
		for (i = 0, j = 7; i < j; i++) {
			// Each letter combines characters i, 8+i and 7, plus -1 or 3 in alternation, taken
			// modulo 26 into 'a'..'z'.
			key[i] = (char) ((IMEI.charAt(i) + IMEI.charAt(8 + i) + IMEI.charAt(j) + numCheck) % 26 + 'a');
			if (numCheck == -1)
				numCheck = 3;
			else
				numCheck = -1;
		}

		String genKey ="";
		
		for(char c : key) {
			// Subtracting 32 turns each lowercase letter into its uppercase form.
			genKey += (char) (c-32);
		}
		return genKey;
	}
	
	
}
