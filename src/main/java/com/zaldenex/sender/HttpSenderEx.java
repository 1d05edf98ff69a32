/*
 * Posts a JSON report to the Crasheye host and turns the reply into an integer result.
 * SendDumpHttpPost takes the app key and the device ANDROID_ID, signs them with the post type and
 * body, builds the HTTPS URL, sends the body and hands the reply text to explanPostRet. The reply
 * code and message go into the static ret and msg fields, which SendDumpHttpPost resets and reads
 * back under the class lock.
 */
package com.zaldenex.sender;

import android.provider.Settings;

import com.zaldenex.Crasheye;
import com.zaldenex.CrasheyeCore;
import com.zaldenex.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSenderEx {
	
	/**
	 * Result code of the latest post; -1 means no server code was parsed, and callers treat 0 as
	 * success.
	 */
	private static int ret = -1;
	/**
	 * Server "msg" text from the latest reply whose code was not "-1".
	 */
	private static String msg = "";
	
	// Synchronized: the result is kept in a static that concurrent posts would overwrite
	public static synchronized int SendDumpHttpPost(String postType, String jsonData) {
		String appKey = CrasheyeCore.getInstance().getAppKey();
		String uid = Settings.Secure.getString(CrasheyeCore.getInstance().getContext().getContentResolver(),
	            Settings.Secure.ANDROID_ID);
		// The signature covers the post type, app key, uid and exact body, which are the same
		// values placed in the URL and sent as the payload.
		String sig = getSigParam(postType, appKey, uid, jsonData);
		String urlStrings = CreateUrl(CrasheyeCore.getInstance().getHostPath(), postType, appKey, uid, sig);
		String postRet = executeHttpPost(urlStrings,jsonData);
		// A post with no answer must not return the previous post's result
		setRet(-1);
		explanPostRet(postRet);
		return getRet();
	}
	
	private static void setRet(int ret) {
		HttpSenderEx.ret = ret;
	}

	private static int getRet() {
		return ret;
	}

	private static void setMsg(String msg) {
		HttpSenderEx.msg = msg;
	}

	private static String getMsg() {
		return msg;
	}

	private static void explanPostRet(String retJson){
		try {
			// An empty reply from a failed or skipped post cannot be parsed, so the JSONException
			// path leaves ret at -1.
			JSONObject jObject = new JSONObject(retJson);
			String strRet = jObject.get("ret").toString();
			// A "-1" reply code marks the key valid but leaves ret and msg untouched.
			if(strRet.equals("-1")){
				CrasheyeCore.getInstance().setAppKeyValid(true);
			}else{			
				String strMsg = jObject.get("msg").toString();
				setRet(Integer.parseInt(strRet));
				setMsg(strMsg);
				String appKeyValid = jObject.getJSONObject("data").get("appkeyvalid").toString();
				boolean isAppKeyvalid = appKeyValid == null?false:true;
				CrasheyeCore.getInstance().setAppKeyValid(isAppKeyvalid);
			}
		} catch (JSONException e) {
			Logger.logError(Crasheye.LOG_TAG, "Get send http post Ret Error:",e);
		}
	}

	private static String getSigParam(String uri, String appKey, String uid, String request_body){
		// Example: type "crash", key K, uid U and body B give
		// "_uri=crash&appkey=K&uid=U&request_body=B", which is hashed with the body unescaped.
		String encallUrl = String.format("_uri=%s&appkey=%s&uid=%s&request_body=%s", uri, appKey, uid, request_body);
        String sig = "";
        try{
            //实例化消息摘要对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            byte[] digest = md.digest(encallUrl.getBytes());
            StringBuffer sb = new StringBuffer();
            for(byte value : digest){
                //转换成十六进制
                String shex = Integer.toHexString(value&0xFF);
                //不足两位补零
                if (shex.length() < 2){
                    sb.append(0);
                }
                sb.append(shex);
            }
            sig = sb.toString();
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        // If MD5 is unavailable the signature is an empty string.
        return sig;
    }

    public static String CreateUrl(String host, String uri, String appKey, String uid, String sig){
        return String.format("https://%s/%s?appkey=%s&uid=%s&sig=%s", host, uri, appKey, uid, sig);
    }

	
	public static String executeHttpPost(String url,String json) {
		String postRet = "";
		HttpURLConnection conn = null;
		InputStreamReader ir = null;
		// A null or empty body sends nothing and returns "".
		if(json != null && json.length() > 0){		
		    try {  
		    	
		    	URL mURL = null;
		    	try{
		    		mURL = new URL(url);
		    		Logger.logInfo(Crasheye.LOG_TAG, "URL String = "+mURL);
		    		conn = (HttpURLConnection) mURL.openConnection();
			    	conn.setDoInput(true);
			    	conn.setDoOutput(true);
			    	conn.setRequestMethod("POST");
			    	conn.setRequestProperty("Content-Type", "text/plain");
			    	conn.setRequestProperty("Charset", "utf-8");
			    	DataOutputStream dop = new DataOutputStream(conn.getOutputStream());
		    		dop.write(json.getBytes("utf8"));
		    		dop.flush();
		    		dop.close();
		    		ir = new InputStreamReader(conn.getInputStream());
			        BufferedReader buffReader = new BufferedReader(ir);  
			        StringBuffer strBuffer = new StringBuffer();  
			        String line = "";  
			        while ((line = buffReader.readLine()) != null) { 
			        	strBuffer.append(line);  
			        }
			        postRet = strBuffer.toString();  
		    	}catch(Exception e){
		    		Logger.logError(Crasheye.LOG_TAG, "execute Http Post Error,", e);
		    		// Any failure, such as an error status raised by getInputStream, is logged and
		    		// returns ""; the finally block still disconnects and closes the reader.
		    		return postRet;
		    	}  
		    }finally {
		    	if(conn != null){
		    		conn.disconnect();
		    	}
		    	if(ir != null){
		    		try {
						ir.close();
					} catch (IOException e) {
						e.printStackTrace();
						Logger.logError(Crasheye.LOG_TAG, "Close File Error:", e);
					}
		    	}
		    	Logger.logInfo(Crasheye.LOG_TAG, "Http Post Finish:"+postRet);
		    }
		 }
		 return postRet;  
	 }

}
