/*
 * Forwards push SDK callbacks to the Unity side. Each received message or command result is
 * flattened into a JSON object and passed as a string to the recvMessage method of the
 * MiPushBinding object. The receiver keeps no state, so each callback is handled on its own.
 */
package com.evteria.xiaomi2048.mi;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoMessageReceiver extends PushMessageReceiver {
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
        try{
            JSONObject json = new JSONObject();
            // A getter that returns null leaves its key out, because JSONObject.put with a null
            // value removes the key.
            json.put("alias",message.getAlias());
            json.put("category",message.getCategory());
            json.put("content",message.getContent());
            json.put("description",message.getDescription());
            json.put("messageId",message.getMessageId());
            json.put("title",message.getTitle());
            json.put("topic",message.getTopic());
            json.put("messageType",message.getMessageType());
            json.put("notifyId",message.getNotifyId());
            json.put("notifyType",message.getNotifyType());
            json.put("passThrough",message.getPassThrough());
    		// Command results below go to the same object and method; only the keys in the JSON
    		// differ.
    		UnityPlayer.UnitySendMessage("MiPushBinding", "recvMessage", json.toString());
        }
        catch(JSONException e) {
            // A JSON error only prints a stack trace, so Unity receives nothing for that message.
            e.printStackTrace();
        }
	}
	

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
	    try {
			JSONObject json = new JSONObject();
	    	json.put("command", message.getCommand());
	    	json.put("resultCode", message.getResultCode());
	    	json.put("reason", message.getReason());
	    	JSONArray jsonArray = new JSONArray();
			// A command result with no argument list gives an empty array.
			List<String> arguments = message.getCommandArguments();
			if (arguments != null) {
				for(String data : arguments){
					jsonArray.put(data);
				}
			}
			json.put("arguments",jsonArray);
	    	UnityPlayer.UnitySendMessage("MiPushBinding", "recvMessage", json.toString());
	    }catch(JSONException e) {
	    	e.printStackTrace();
	    }
	}
}
