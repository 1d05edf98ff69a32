/*
 * Stand-in for the share component that SYVERIOShareUtils loads by name
 * (com.fenredor.powerking.shareclient.service.SyverioShareAndroidService). It keeps the init
 * params, checks each share's media JSON (it needs a "type"), and reports through Callback's share
 * results: a direct share to a platform gives the share-success result, the share panel
 * (openShare) the share-complete result. Every call that reaches it is kept in `calls`.
 */
package com.fenredor.powerking.shareclient.service;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenredor.powerking.sdkclient.callback.Callback;
import com.fenredor.syverio.share.SYVERIOShare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SyverioShareAndroidService implements SYVERIOShare {
    private static final String TAG = "SyverioShare";

    /** Every call that reached the share component, e.g. "init:{...}", "directShare:QQ:{...}", "onPause". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private Activity activity;
    private String appId;
    private String initParam;

    private void record(String call) {
        Log.i(TAG, call);
        calls.add(call);
    }

    @Override
    public void init(Activity context, String sdkAppid, String sdkAppkey, String jsonParam) {
        this.activity = context;
        this.appId = sdkAppid;
        this.initParam = jsonParam;
        record("init:" + jsonParam);
    }

    private String checkMedia(String mediaObject) {
        JSONObject media = JSON.parseObject(mediaObject);
        if (media == null || media.getString("type") == null) {
            throw new IllegalArgumentException("share media has no type: " + mediaObject);
        }
        return media.getString("title");
    }

    @Override
    public void openShare(String mediaObject) {
        openShare(activity, mediaObject);
    }

    @Override
    public void openShare(Activity context, String mediaObject) {
        String title = checkMedia(mediaObject);
        record("openShare:" + mediaObject);
        Callback.doShareCompleteCallback("分享完成:" + title);
    }

    @Override
    public void directShare(String platform, String mediaObject) {
        directShare(activity, platform, mediaObject);
    }

    @Override
    public void directShare(Activity context, String platform, String mediaObject) {
        if (platform == null) {
            throw new IllegalArgumentException("unknown share platform");
        }
        String title = checkMedia(mediaObject);
        record("directShare:" + platform + ":" + mediaObject);
        Callback.doShareSuccessCallback(platform + ":" + title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult:" + requestCode + ":" + resultCode);
    }

    @Override
    public void onResume() {
        record("onResume");
    }

    @Override
    public void onPause() {
        record("onPause");
    }

    @Override
    public void onStop() {
        record("onStop");
    }

    @Override
    public void onDestroy() {
        record("onDestroy");
    }

    @Override
    public void onRestart() {
        record("onRestart");
    }
}
