/*
 * Unity activity that starts the local notification service, sets up usage statistics and exposes
 * thin wrappers over MiPushClient. onCreate starts LocalNotifyService before Init. Init runs
 * InitData before InitStatics, so the statistics SDK is initialized with the pad credentials when
 * MI_PAD is set. Page timing is recorded in pairs, started in onResume and ended in onPause. The
 * push wrappers pass this activity as context and add no logic of their own.
 */
package com.evteria.xiaomi2048.mi;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.util.List;

public class MainActivity extends UnityPlayerActivity {

	public static boolean isNeedUpdateClient = false;
	public static String url = "http://203.0.113.10:2000/2048test/";
	
	/**
	 * Selects which credential set InitData copies into appID and appKey; it is false and set
	 * nowhere in this class.
	 */
	private boolean MI_PAD = false;
	private String appID =  "YOUR_APP_ID";
	private String appKey = "YOUR_APP_KEY";
	private String appID_pad = "YOUR_PAD_APP_ID";
	private String appKey_pad = "YOUR_PAD_APP_KEY";

	/**
	 * InitData switches this value too; both package names are equal here.
	 */
	public String packageName = "com.evteria.xiaomi2048.mi";
	public String packageNamePad = "com.evteria.xiaomi2048.mi";
	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		   
			// Runs on every activity creation; when the service is already running, the call only
			// triggers another onStartCommand on it.
			LocalNotifyService.StartLocalNotifyService(this);
			Init();

	    }
	  
	  public void Init()
	  {
	  	InitData();
	  	InitStatics();
	  }
	  
	  /**
	   * Must run before InitStatics, which reads appID and appKey.
	   */
	  public void InitData() {
		  if(MI_PAD){ 
			  appID = appID_pad;
			  appKey = appKey_pad;
			  packageName = packageNamePad;
		  }
	 }
	  
	  public void InitStatics(){
		  	MiStatInterface.initialize(getApplicationContext(), appID, appKey, "mi");
	  		// The interval argument is 5*60*1000 = 300000 ms, five minutes.
	  		MiStatInterface.setUploadPolicy(4, 5*60*1000);
	  		MiStatInterface.enableExceptionCatcher(true);

	  		URLStatsRecorder.enableAutoRecord();
	  		// The filter logs every recorded HTTP event and returns it unchanged, so no event is
	  		// dropped.
	  		URLStatsRecorder.setEventFilter(new HttpEventFilter() {
	  			  @Override
	  			  public HttpEvent onEvent(HttpEvent event) {
	  			    Log.d("MI_STAT", event.getUrl() + " result =" + event.toJSON());
	  			    return event;
	  			  } });
	  		
	  		//Debug Code
	  		Log.d("MI_STAT", MiStatInterface.getDeviceID(this) + " is the device.");
	  }

	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        return super.onOptionsItemSelected(item);
	    }
	  
	    // ---------------------------service code-----------------------------
	    //注册接口
	    public void registerPush(String appId, String appKey){
	    	// The SDK reports results of commands like this one to
	    	// PushMessageReceiver.onCommandResult, which DemoMessageReceiver forwards to Unity.
	    	MiPushClient.registerPush(this, appId, appKey);
	    }
	    //注销接口
	    public void unregisterPush(){
	    	MiPushClient.unregisterPush(this);
	    }
	    //设置帐号
	    public void setAlias(String alias,String category){
	    	MiPushClient.setAlias(this, alias, category);
	    }
	    //删除帐号
	    public void unsetAlias(String alias,String category){
	    	MiPushClient.unsetAlias(this, alias, category);
	    }
	    //订阅主题
	    public void subscribe(String topic, String category){
	    	MiPushClient.subscribe(this, topic, category);
	    }
	    //删除主题
	    public void unsubscribe(String topic, String category){
	    	MiPushClient.unsubscribe(this, topic, category);
	    }
	    //暂停Push
	    public void pausePush(String category){
	    	MiPushClient.pausePush(this, category);
	    }
	    //恢复Push
	    public void resumePush(String category){
	    	MiPushClient.resumePush(this, category);
	    }
	    //设置接收时间
	    public void setAcceptTime(int startHout, int startMin, int endHour, int endMin, String category){
	    	MiPushClient.setAcceptTime(this, startHout, startMin, endHour, endMin, category);
	    }
	    //获取帐号列表
	    public List<String> getAllAlias(){
	    	return MiPushClient.getAllAlias(this);
	    }
	    //获取Topic列表
	    public List<String> getAllTopic(){
	    	return MiPushClient.getAllTopic(this);
	    }
	    //对Push行为进行统计
	    public void reportMessageClicked(String msgid){
	    	MiPushClient.reportMessageClicked(this, msgid);
	    }
	    //检测Manifest
	    public void checkManifest() throws IllegalArgumentException {
	    	// The declared IllegalArgumentException comes from MiPushClient.checkManifest and is
	    	// not caught here.
	    	MiPushClient.checkManifest(this);
	    }
	    //清除notification
	    public void clearNotification() {
	    	MiPushClient.clearNotification(this);
	    }
	    //清除指定notification
	    public void clearNotification(int notifyId) {
	    	MiPushClient.clearNotification(this, notifyId);
	    }
	    //设置本地notification显示方式
	    public void setLocalNotificationType(int type) {
	    	MiPushClient.setLocalNotificationType(this, type);
	    }
	    //清除本地通知栏栏目类型
	    public void clearLocalNotificationType(){
	    	MiPushClient.clearLocalNotificationType(this);
	    }
	    //获取当前regId
	    public String getRegId(){
	    	return MiPushClient.getRegId(this);
	    }
	    
	    
	    @Override 
	    protected void onResume() { 
	        super.onResume(); 
	        // Paired with recordPageEnd in onPause, so each visible period of the activity is
	        // timed as page Main.
	        MiStatInterface.recordPageStart(this, "Main"); 
	    } 
	    @Override 
	    protected void onPause() { 
	        super.onPause(); 
	        MiStatInterface.recordPageEnd(); 
	}
}
