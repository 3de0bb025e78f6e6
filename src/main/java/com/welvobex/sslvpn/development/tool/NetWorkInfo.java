/*
 * Helpers that inspect the device's network. They find a local IP, tell whether an active
 * connection is up and what type it is, read the Wi-Fi MAC and IMEI, and check dotted IPv4 text.
 * They also map the SIM's carrier code to a network name, probe a TCP host:port, and turn an
 * allowed-network bit mask into names. The six string constants are shared by the carrier check
 * and the bit-mask decoder. The methods keep no state between calls.
 */
package com.welvobex.sslvpn.development.tool;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.secure.PLog;
import com.secure.comm.entry.SPNetworkInfo;
import com.secure.comm.utils.SPNetUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网络状况判断
 *
 */
public class NetWorkInfo {
	/**
	 * Text values compared by callers, not shown to users. WIFI, CUN, CTN and CMN are the only
	 * names the mask decoder below can produce.
	 */
	public final static String NON = "noNetwork";
	public final static String WIFI = "wifiNetwork";
	public final static String CUN = "ChinaUnicomNetwork";
	public final static String CTN = "ChinaTelecomNetwork";
	public final static String CMN = "ChinaMobileNetwork";
	public final static String UMN = "unknowMobileNetwork";	
	
	/**
	 * 获取终端的IP地址
	 * @return 终端的IP
	 * @throws SocketException
	 */
	public String localIP() throws SocketException,Exception
	{
		// The loop walks every address of every interface and overwrites ip each time. The result
		// is the last non-loopback address seen, which can be an IPv6 text. It is null if there
		// are none, and after an exception the method returns whatever was found before the
		// failure.
		String ip = null;
		try{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();){
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr.hasMoreElements();){
					InetAddress inetAddress = enumIpAddr.nextElement();
					if(!inetAddress.isLoopbackAddress()){
						ip = inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch(SocketException ex){
			PLog.e("NetWork_localIP "+ex.toString());
		}
		catch(Exception ex){
			PLog.e("NetWork_localIP "+ex.toString());
		}
		return ip;
	}

	/**
	 * 判断网络是否正常
	 * @param activity Activity
	 * @return 当前网络已连接(true)否则(false)
	 */
	public static boolean isNetworkAvailable(Activity activity) throws Exception
	{
		Context context = activity.getApplicationContext();

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) 
			return false;
		else
		{
			// 获取NetworkInfo对象
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// Only the CONNECTED state counts, so a network that is still CONNECTING gives false.
			// No manager or no active network also gives false.
			if (networkInfo != null ) {
				// 判断当前网络状态是否为连接状态
				if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
					return true;
				else
					return false;
			}
		}
		return false;
	}
	
	/**
	 * 判断网络模式
	 * @param activity Activity
	 * @return 当前网络的类型名，无网络时为null
	 */
	public String networkState(Activity activity) throws Exception
	{
		Context context = activity.getApplicationContext();

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) 
			return null;
		else
		{
			// 获取NetworkInfo对象
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null ) {
				// Returns the platform's type name, such as "WIFI" or "MOBILE", not one of this
				// class's constants.
				return networkInfo.getTypeName();
			}
		}
		return null;
	}
	
	
public static String getMacAddress(Context context) 
	{  
		return SPNetUtil.getWifiMac(context);
    }  	
	/**
	 * 获取IMEI
	 * @param context
	 * @return String Object IMEI
	 */
	public static String getIMEI(Context context)
	{
		// If getDeviceId throws, the empty string stays and is returned. Only a null result is
		// replaced by the fixed fifteen-zero string.
		String gimei="";
		try{
			TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			gimei=tManager.getDeviceId();
		}	
    	catch(Exception ex)
    	{
    		
    	}
		if(gimei==null)
		{
			gimei="000000000000000";///为空 
		}
		return gimei;
	}
	/**
	 * 判断IP是否合法
	 * @param str String 需要检查的IP
	 * @return boolean 是(true)否(false)
	 */
	public boolean isValidIP(String str)
	{
		
		String rexp ="^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])$";
		Pattern pat = Pattern.compile(rexp);
		Matcher mat = pat.matcher(str);
		return mat.matches(); 
	}	
	
	public String checkPhoneDataNetwork(TelephonyManager telephonyManager){
		String imsiStr = telephonyManager.getSubscriberId();//获取imsi号，判断sim卡
		PLog.d("imsiString imsi = "+imsiStr);
		String carrierMode=NON;
		// Results 2, 4 and 8 map to CMN, CUN and CTN, and any other value to UMN. The NON start
		// value is therefore never returned.
		int carrier = SPNetworkInfo.parseCarrier(imsiStr);
		switch(carrier){
		case 2:
			//中国移动
			carrierMode = CMN;
			break;
		case 4:
			//中国联通
			carrierMode = CUN;
			break;
		case 8:
			//中国电信
			carrierMode = CTN;
			break;
		default:
			//未知
			carrierMode = UMN;
			break;
		}
		return carrierMode;
	}
	
    public static int testIPaddr(String IP, int port) {
         boolean bSuc;
         // Waits at most 10000 ms to connect. An IOException, including an unknown host, gives -1,
         // and a connect gives 0. The finally block closes the socket in both cases.
         Socket sc =new Socket();
         try{
        	 PLog.d("sslvpnlog connect "+IP);
        	 sc.connect(new InetSocketAddress(IP, port), 10000); 
        	 bSuc=sc.isConnected();
        	 
         }
         catch(java.io.IOException cnf)
         {
        	 PLog.e("sslvpnlog connect "+IP+" ERROR! "+cnf.toString());
        	 bSuc=false;
         }
         finally
         {
        	 try {
 				sc.close();
 			} catch (IOException e) {
 				e.printStackTrace();
 			}
         }
         if(bSuc)
         {
        	 PLog.d("sslvpnlog connect "+IP+" ok!");
        	 return 0;
         }
         else{
        	 PLog.e("sslvpnlog connect "+IP+" failed!");
        	 return -1;
         }
     }
    
    /**
     * 返回给定参数允许使用网络类型
     * 
     * @param allowNet
     * @return 允许使用网络类型列表
     */
    public String[] getAllowNetworkType(int allowNet) {
	// Bit 0 maps to WIFI, bit 1 to CUN, bit 2 to CTN and bit 3 to CMN. A cleared bit leaves "" in
	// its slot, not null, and bits above 3 are ignored. For example, allowNet 5 (binary 0101)
	// gives [WIFI, "", CTN, ""].
	String[] allowNetStrs = new String[4];
	if (((allowNet)&1) == 1) {
	    allowNetStrs[0] = WIFI;
	}else{
	    allowNetStrs[0] = "";
	}
	if (((allowNet>>1)&1) == 1) {
	    allowNetStrs[1] = CUN;
	}else{
	    allowNetStrs[1] = "";
	}
	if (((allowNet>>2)&1) == 1) {
	    allowNetStrs[2] = CTN;
	}else{
	    allowNetStrs[2] = "";
	}
	if (((allowNet>>3)&1) == 1) {
	    allowNetStrs[3] = CMN;
	}else{
	    allowNetStrs[3] = "";
	}
	return allowNetStrs;
    }
}
