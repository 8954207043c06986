/*
 * Collects device, SIM, network and screen details once and serves them through getters, plus
 * static helpers that classify the current connection. The constructor reads telephony values
 * first, then calls setDeviceVersionInfo, setLocalMacAddress and setScreenResolution, all in one
 * try block. If any step throws, the steps after it are skipped and their fields stay empty. Many
 * getters then replace an empty field with a fixed fallback and store it. The static methods
 * getAPNType, mapNetworkTypeToType and getAPN each query ConnectivityManager afresh on every call
 * and keep no shared state.
 */
package com.app.myfolder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 
 * @Title: MobileInfo.java
 * @Description: 获取手机有关信息 类
 */
public class MobileInfo
{
	/**
     * 默认wifi 
     */
	public static int WIFI   = 0x00000001;
	/**
	 * 移动联通Wap方式联网；
	 */
	public static int CMWAP  = 0x00000002;
	/**
	 * 移动联通Net方式联网；
	 */
	public static int CMNET  = 0x00000003;
	/**
	 * 联通(uni:联合)Wap方式联网；
	 */
	public static int UNIWAP = 0x00000004;
	/**
	 * 联通(uni:联合)Net方式联网；
	 */
	public static int UNINET = 0x00000005;
	/**
	 * 标示3G网络的Wap方式联网；
	 */
	public static int G3WAP  = 0x00000006;
	/**
	 * 标示3G网络的Net方式联网；
	 */
	public static int G3NET  = 0x00000007;
	/**
	 * 电信3G上网
	 */
	public static int CTWAP  = 0x00000008;
	/**
	 * 电信3G上网
	 */
	public static int CTNET  = 0x00000009;
	
	/**
	 * 不知道
	 */
	public static int OTHER  = 0x0000000A;

	
	/**
	 * The first getInstance call creates and caches the only shared instance. Later calls ignore
	 * their context, and the values captured at construction are never refreshed.
	 */
	private static MobileInfo info = null;
	public static MobileInfo getInstance(Context mContext) {
		if (info == null) {
			info = new MobileInfo(mContext);
		}
		return info;
	}

	/**
	 * Every field starts as "", so the getters' isEmpty checks cover both values that were never
	 * read and reads the constructor skipped after an exception.
	 */
	private String  mobileVersion = "";  
	private String  mobileRelease = ""; 
	private String  mobileModel = ""; 
	private String  oem = ""; 
	private String  product = ""; 
	private String  buildnumber = ""; 
	private String  language = ""; 
	private String  IMEI = ""; 
	private String  IMSI = "";
	private String  MSISDN = "";
	private String  SIMSN = "";
	private String  networkOperator = "";
	private String  MAC = "";
	private String  resolution = "";
	private String  location = "";
	private String  oper = "";//运营商
	private String  calltime = "";//拨打时间
	private String  SIMNum = "";//sim号码

	public String getSIMNum() {
		// The fallback is written back into the field, so later calls return it directly. Calling
		// setSIMNum with "" or null makes the next call store the fallback again.
		if(TextUtils.isEmpty(SIMNum)){
			SIMNum = "99999999999";
		}
		return SIMNum;
	}

	public void setSIMNum(String sIMNum) {
		SIMNum = sIMNum;
	}

	public String getCalltime() {
		return calltime;
	}

	public void setCalltime(String calltime) {
		this.calltime = calltime;
	}

	public String getOper() {
		if(TextUtils.isEmpty(oper)){
			oper = "00000";
		}
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	/**
	 * 获取本地语言
	 * @return
	 */
	public String getLanguage(){
		// Builds the text from the default Locale on every call and does not read the language
		// field. For example, language "zh" and country "CN" give "zh_CN".
		return Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
	}

	/**
	 * 获取版本信息
	 * @return MobileVersion
	 */
	public String getMobileVersion() {
		return mobileVersion;
	}

	/**
	 * 获取版本信息
	 * @return MobileRelease
	 */
	public String getMobileRelease() {
		return mobileRelease;
	}

	/**
	 * 获取机型
	 * @return MobileModel
	 */
	public String getMobileModel() {
		return mobileModel;
	}

	/**
	 * 获取手机厂商
	 * @return Oem
	 */
	public String getOem() {
		// oem, product and buildnumber are set only by setDeviceVersionInfo. They fall back to
		// "android" when the reflective lookup failed or returned an empty value.
		if(TextUtils.isEmpty(oem))
			oem = "android";
		return oem;
	}

	/**
	 * 获取设备型号
	 * @return product
	 */
	public String getProduct() {
		if(TextUtils.isEmpty(product))
			product = "android";
		return product;
	}

	/**
	 * 获取版本信息
	 * @return buildnumber
	 */
	public String getBuildnumber() {
		if(TextUtils.isEmpty(buildnumber))
			buildnumber = "android";
		return buildnumber;
	}

	/**
	 * 获取设备ID
	 * @return IMEI
	 */
	public String getIMEI() {
		return IMEI;
	}

	/**
	 * 获取用户唯一标志
	 * @return IMSI
	 */
	public String getIMSI() {
		// IMSI is read only when the SIM was ready at construction, so it otherwise reaches this
		// fallback.
		if(TextUtils.isEmpty(IMSI))
			IMSI = "999999999999999";
		return IMSI;
	}

	/**
	 * 获取电话号码
	 * @return MSISDN
	 */
	public String getMSISDN() {
		if(TextUtils.isEmpty(MSISDN))
			MSISDN = "9999999999";
		return MSISDN;
	}

	/**
	 * 获取SIM卡号
	 * @return SIMSN
	 */
	public String getSIMSN() {
		if(TextUtils.isEmpty(SIMSN))
			SIMSN = "9999999999";
		return SIMSN;
	}

	/**
	 * 获取运营商代码
	 * @return networkOperator
	 */
	public String getNetwrokOperator() {
		if(TextUtils.isEmpty(networkOperator))
			networkOperator = "00000";
		return networkOperator;
	}

	/**
	 * 获取MAC地址
	 * @return MAC
	 */
	public String getMacAddress(){
		// The constructor may leave MAC null when getMac returns null. TextUtils.isEmpty treats
		// null as empty, so that case also gets this fallback.
		if(TextUtils.isEmpty(MAC))
			MAC = "ff:ff:ff:ff:ff:ff";
		return MAC;
	}

	/**
	 * 获取分辨率
	 * @return Resolution
	 */
	public String getScreenResolution(){
		return resolution;
	}

	/**
	 * 获取地理位置
	 * @return location
	 */
	public String getLocation(){
		return location;
	}

	/**
	 * 构造函数
	 * @param context
	 */
	public MobileInfo(Context context){
		// Everything here shares one try. For example, if getSystemService returns null,
		// tm.getDeviceId throws and none of the later setters run.
		try {
			mobileVersion = android.os.Build.VERSION.SDK;  
			mobileRelease = android.os.Build.VERSION.RELEASE; 
			mobileModel = android.os.Build.MODEL; 
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI =  tm.getDeviceId();
			if(TextUtils.isEmpty(IMEI))
				IMEI = "999999999999999";
			
			// Subscriber id, SIM serial, line number and SIM operator are read only while the SIM
			// is ready. In any other SIM state they stay empty and their getters use their
			// fallbacks.
			if(tm.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				IMSI = tm.getSubscriberId(); 
				if(TextUtils.isEmpty(IMSI))
					IMSI = "999999999999999";
				
				SIMSN = tm.getSimSerialNumber();  
				SIMNum = tm.getLine1Number(); 
				oper = tm.getSimOperator();
			}

			// This is read whatever the SIM state is.
			networkOperator = tm.getNetworkOperator();
			
			// These three run last, so a failure in any telephony call above also leaves the
			// device properties, MAC and resolution unset.
			setDeviceVersionInfo();
			setLocalMacAddress(context);
			setScreenResolution(context);
		} catch (Exception e) {
		}
	}

	/**
	 * 获取当前网络类型
	 * @return
	 */
	public static int getAPNType(Context context){   
		// The result stays -1 when there is no active network, when the active type is neither
		// mobile nor Wi-Fi, or when any call in the try block throws.
		int netType = -1;   
		try {
			ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();   
			if(networkInfo==null)   
			{   
				return netType; 
			}   
			int nType = networkInfo.getType();
			if(nType==ConnectivityManager.TYPE_MOBILE){  
				Trace.e("networkInfo.getExtraInfo() is " + networkInfo.getExtraInfo()); 
				// For mobile connections, the lowercased extra info is matched against eight fixed
				// names, and anything else gives OTHER. If getExtraInfo returns null, the
				// exception is swallowed and -1 is returned.
				String extraInfoString = networkInfo.getExtraInfo().toLowerCase();
				if (extraInfoString.equals("cmnet")) 
					netType = CMNET; 
				else if (extraInfoString.equals("cmwap")) 
					netType = CMWAP; 
				else if (extraInfoString.equals("uniwap")) 
					netType = UNIWAP; 
				else if (extraInfoString.equals("uninet")) 
					netType = UNINET; 
				else if (extraInfoString.equals("3gwap")) 
					netType = G3WAP; 
				else if (extraInfoString.equals("3gnet")) 
					netType = G3NET; 
				else if (extraInfoString.equals("ctwap")) 
					netType = CTWAP; 
				else if (extraInfoString.equals("ctnet")) 
					netType = CTNET; 
				else 
					netType = OTHER; 
			}   
			else if(nType==ConnectivityManager.TYPE_WIFI){  
				netType = WIFI; 
			}   
		} catch (Exception e) {
		}
		return netType;  
	} 

	/**
	 * 获取当前网络类型
	 * @return
	 */
	public static String mapNetworkTypeToType(Context context){   
		// Returns "" when there is no active network, when its type is neither mobile nor Wi-Fi,
		// or when an exception occurs.
		String s = "";
		try {
			ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();   
			if(networkInfo==null)   
			{   
				return s; 
			}   
			int nType = networkInfo.getType();
			if(nType==ConnectivityManager.TYPE_MOBILE){  
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
				int networkType = tm.getNetworkType();
				switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					s = "GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					s = "EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					s = "UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					s = "HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					s = "HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					s = "HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					s = "CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					s = "EVDO_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					s = "EVDO_A";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					s = "1xRTT";
					break;
				case TelephonyManager.NETWORK_TYPE_IDEN:
					s = "IDEN";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					s = "EVDO_B";
					break;
					
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					s = "UNKNOWN";
					break;
				// Subtype constants not listed above also produce "", so callers cannot tell them
				// apart from "no network".
				default:
					s = "";
					break;
				}
			}   
			else if(nType==ConnectivityManager.TYPE_WIFI){  
				s = "WIFI";
			}   
		} catch (Exception e) {
		}
		return s;  
	} 
	
	
	/**
	 * 获取当前网络类型
	 * @return
	 */
	public static String getAPN(Context context){   
		String netType = "";   
		try {
			ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();   
			if(networkInfo==null)   
			{   
				return netType; 
			}   
			int nType = networkInfo.getType();
			
			if(nType==ConnectivityManager.TYPE_MOBILE){  
				// Returns the raw lowercased extra info for mobile, without the mapping that
				// getAPNType applies.
				netType = networkInfo.getExtraInfo().toLowerCase();
			}   
			else if(nType==ConnectivityManager.TYPE_WIFI){  
				netType = "wifi";
			}   
		} catch (Exception e) {
		}
		return netType;  
	} 
	
	
	
	/**
	 * 获取机型,SDK和版本
	 */
	private void setDeviceVersionInfo(){
		try {
			Object object = new Object();
			// Looks up the static get(String) of android.os.SystemProperties by reflection. Any
			// failure leaves all three fields empty.
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class);

			// Because get is static, invoke ignores the receiver, so the placeholder object has no
			// effect.
			oem = (String)get.invoke(object, new String("ro.product.manufacturer"));
			product = (String)get.invoke(object, new String("ro.product.device"));
			buildnumber = (String)get.invoke(object, new String("ro.build.display.id"));
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 获取本机MAC地址
	 */
	private void setLocalMacAddress(Context mContext) {
        try {  
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);  
            WifiInfo info = wifi.getConnectionInfo();  
            MAC = info.getMacAddress();  
        } catch (Exception e) {}  
       // If WifiManager gave nothing, this falls back to reading the interface address file
       // through a shell command.
       if (MAC == null || MAC.equals("")) {
        	MAC =getMac();
		}
        

    }
	
	/**
	 * 获取本机MAC地址
	 * @return
	 */
    private String getMac() {
    	String str = "";
    	String macSerial = null;
    	try {
    	Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
    	InputStreamReader ir = new InputStreamReader(pp.getInputStream());
    	LineNumberReader input = new LineNumberReader(ir);
    	// str starts as "" so the loop body runs at least once. The loop stops at the first line
    	// read, or when readLine returns null at end of output.
    	for (; null != str;) {
    	str = input.readLine();
    	if (str != null) {
    	macSerial = str.trim();
    	break;
    	}
    	}
    	input.close();
    	pp.destroy();
    	} catch (Exception ex) {
    		Trace.e("getMac Exception :" + ex.getMessage());
    	}
    	// Returns null when the command printed nothing or threw. The stream and process are left
    	// open when an exception occurs before close.
    	return macSerial;
    }

	/**
	 * 获取屏幕分辨率
	 * @param mContext
	 */
	private void setScreenResolution(Context mContext){
		int screenWidth=mContext.getResources().getDisplayMetrics().widthPixels; 
		int screenHeight=mContext.getResources().getDisplayMetrics().heightPixels; 
		// Produces width*height in pixels from the context's display metrics, for example
		// "1080*1920".
		resolution = String.valueOf(screenWidth)+"*"+String.valueOf(screenHeight);
	}
}
