/*
 * Stand-in for a MiStat HTTP event (com.xiaomi.mistatistic.sdk.data.HttpEvent): one HTTP request
 * with its URL, time taken and response code; toJSON gives them as a JSON object.
 */
package com.xiaomi.mistatistic.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpEvent {
    private final String url;
    private final long timeCost;
    private final int responseCode;

    public HttpEvent(String url, long timeCost, int responseCode) {
        this.url = url;
        this.timeCost = timeCost;
        this.responseCode = responseCode;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("cost", timeCost);
            json.put("code", responseCode);
        } catch (JSONException e) {
            // put only throws for non-finite numbers, which these fields cannot be
        }
        return json;
    }
}
