/*
 * Fetches server-defined error texts over HTTPS in the background and merges them into the
 * application-wide errorCustom map, keyed by message id. execute needs the address and the port as
 * its first two parameters. The optional callback runs on the main thread before the request
 * starts, not after the texts arrive.
 */
package com.welvobex.secmobi.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.esg.common.utils.NetUtil;
import com.welvobex.secmobi.service.VpnTools;
import com.welvobex.secmobi.utils.Language;
import com.secure.PLog;
import com.secure.comm.net.SPHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomErrorAT extends AsyncTask<String, String, String>{
	private final static String CUSTOM_ERROR_PATH = "/client/custom_lang.json";
	
	private String full_path = "";
	private Context mContext = null;
	IGetCustomErrorAT iGetCustomErrorAT = null;
	
	public GetCustomErrorAT(IGetCustomErrorAT igeTmp, Context context){
		iGetCustomErrorAT = igeTmp;
		mContext = context;
	}
	
	@Override
	protected void onPreExecute(){
		if (null != iGetCustomErrorAT){
			iGetCustomErrorAT.callback();
		}
	}
	
	@Override
	protected String doInBackground(String... params) {
		String addr = params[0];
		// With fewer than two parameters this indexing throws ArrayIndexOutOfBoundsException.
		String port = params[1];
		
		if(NetUtil.isValidIPv6(addr)){
			// IPv6 literals are reformatted by NetUtil before they go into the URL.
			addr = NetUtil.toIPv6format(addr);
		}
		
		full_path = "https://" + addr + ":" + port + CUSTOM_ERROR_PATH;
		
		PLog.d("get custom error code => " + full_path);
		return SPHttpClient.getPage(full_path);
	}
	
	@Override
	protected void onPostExecute(String result){
		SparseArray<String> errorCustom = VpnTools.getApplication(mContext).errorCustom;
		try {
			JSONObject replyJSON = new JSONObject(result);
			JSONArray msgsArray = replyJSON.optJSONArray("msgs");
			// Entries are put one by one, so ids already present are overwritten and others are
			// kept. Example: in English, {"msgs":[{"msgid":7,"en":"Timeout"}]} stores 7 ->
			// "Timeout", while a missing msgid becomes 0 and a missing text becomes an empty
			// string.
			for(int i = 0; msgsArray != null && i < msgsArray.length(); i++){
				JSONObject indexJSON = msgsArray.getJSONObject(i);
				if(!Language.isEnglish()) {
					errorCustom.put(indexJSON.optInt("msgid"), indexJSON.optString("zh_cn"));
				}else{
					errorCustom.put(indexJSON.optInt("msgid"), indexJSON.optString("en"));
				}
			}
		} catch (JSONException e){
			// Entries added before the parse failure stay in the map.
			PLog.i("get custom error code failed, parse json error " + result);
		}
	}
	
	public interface IGetCustomErrorAT{
		public void callback();
	}
}
