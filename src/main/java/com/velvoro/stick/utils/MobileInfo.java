/*
 * Collects device details for request parameters: model, language_country locale, IMEI and IMSI
 * from TelephonyManager, and a label for the active network type. A single instance is created on
 * first request and reused. Empty identifiers are replaced by a fixed fallback string, so the
 * getters never return an empty value.
 */
package com.velvoro.stick.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class MobileInfo {
	
	/**
	 * Created lazily by getInstance with whichever context arrives first, then reused for every
	 * later call.
	 */
	private static MobileInfo info = null;
	
   	private String mobileModel = "";
    private String oem = "";
    private String product = "";
    private String language = "";
    private String IMEI = "";
    private String IMSI = "";
    
	public static MobileInfo getInstance(Context ctx) {
		
		if (info == null) {
			info = new MobileInfo(ctx);
		}
		return info;
	}   
	   
    public MobileInfo(Context ctx) {
        // Any exception leaves the remaining fields at "", and the getters replace empty
        // identifiers later.
        try {
            mobileModel = Build.MODEL;
            // For example, an English locale for the United States gives "en_US".
            language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();    
            TelephonyManager tm = (TelephonyManager) (ctx.getSystemService(Context.TELEPHONY_SERVICE));
            IMEI =  tm.getDeviceId();
            if (TextUtils.isEmpty(IMEI)) {
            	IMEI = "999999999999999";
            }
            // The IMSI is read only when the SIM is ready; otherwise it stays "" until getIMSI
            // fills in the fallback.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            	IMSI =  tm.getSubscriberId();
            	if (TextUtils.isEmpty(IMSI)) {
            		IMSI = "999999999999999";
            	}
            }
        } catch (Exception e) {
        }
    }

    public String getLanguage() { return language;}
	public String getMobileModel() { return mobileModel;}
	public String getIMEI() {
		// The fallback is written back into the field, so later calls return the same value.
		if (TextUtils.isEmpty(IMEI)) {
			IMEI = "999999999999999";
		}
		return IMEI;
	}
	public String getIMSI() {
		if (TextUtils.isEmpty(IMSI)) {
			IMSI = "999999999999999";
        }		
		return IMSI;
	}

	public static String mapNetworkTypeToType(Context context) {
        // Returns "" when there is no active network, when a mobile subtype is not in the table,
        // or when the connection is neither mobile nor Wi-Fi.
        String netCardType = "";
        try {
        	ConnectivityManager connMgr = (ConnectivityManager) context
        			.getSystemService(Context.CONNECTIVITY_SERVICE);  
  
        	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();  
        	if (networkInfo == null) return netCardType;
        	int nType = networkInfo.getType();
        	// Only mobile connections are looked up by subtype through TelephonyManager; Wi-Fi
        	// gives a fixed "WIFI".
        	if (nType == ConnectivityManager.TYPE_MOBILE) { 
        		TelephonyManager tm = (TelephonyManager) (context
        				.getSystemService(Context.TELEPHONY_SERVICE));
        		int networkType = tm.getNetworkType();
        		switch (networkType) {
        		case TelephonyManager.NETWORK_TYPE_EDGE:
        			netCardType = "EDGE";
        			break;
        		case TelephonyManager.NETWORK_TYPE_EVDO_0:
        			netCardType = "EVDO_0";
        			break;
        		case TelephonyManager.NETWORK_TYPE_EVDO_A:
        			netCardType = "EVDO_A";
        			break;
        		case TelephonyManager.NETWORK_TYPE_GPRS:
        			netCardType = "GPRS";
        			break;
        		case TelephonyManager.NETWORK_TYPE_HSDPA:
        			netCardType = "HSDPA";
        			break;
        		case TelephonyManager.NETWORK_TYPE_HSPA:
        			netCardType = "HSPA";
        			break;
        		case TelephonyManager.NETWORK_TYPE_HSUPA:
        			netCardType = "HSUPA";
        			break;
        		case TelephonyManager.NETWORK_TYPE_UMTS:
        			netCardType = "UMTS";
        			break;
        		case TelephonyManager.NETWORK_TYPE_CDMA:
        			netCardType = "CDMA";
        			break;
        		case TelephonyManager.NETWORK_TYPE_1xRTT:
        			netCardType = "1xRTT";
        			break;
        		case TelephonyManager.NETWORK_TYPE_EVDO_B:
        			netCardType = "EVDO_B";
        			break;
        		case TelephonyManager.NETWORK_TYPE_IDEN:
        			netCardType = "IDEN";
        			break;
        		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        			netCardType = "UNKNOWN";
        			break;
        		default:
        			netCardType = "";
        			break;
        		}
        	} else if (nType == ConnectivityManager.TYPE_WIFI) {  
        		netCardType = "WIFI";  
        	}
        } catch (Exception e) {	
        }
        return netCardType;
    }
}
