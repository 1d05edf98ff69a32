/*
 * Client data collection around one shared DataCollectTask kept in XGDataUtils. setActivity
 * creates and starts the task for the first activity, and report then turns each MessageBuilder
 * into a string for it. Until that task exists report drops messages, so setActivity must come
 * before any tracking call. deviceConnect stores appID, appKey, channelID and deviceID in
 * XGDataUtils statics that ping and the ad agent read later; pause and resume switch the task's
 * daemon flag.
 */
package com.fenredor.syverio.data.client;

import android.app.Activity;
import android.content.Context;

import com.fenredor.syverio.data.client.model.NetworkDelay;
import com.fenredor.syverio.data.common.Constrains;
import com.fenredor.syverio.data.common.CrashReportHandler;
import com.fenredor.syverio.data.common.DataCollectTask;
import com.fenredor.syverio.data.common.MessageBuilder;
import com.fenredor.syverio.data.common.XGDataUtils;

import java.net.InetAddress;

/**
 * 数据采集实现：第一个activity到来时启动数据采集任务，各类上报消息交给DataCollectTask缓存并批量上传
 */
public class SYVERIODataAgentImpl extends SYVERIODataAgent {

    /**
     * Number of probes per ping and the time each may take, in milliseconds.
     */
    private static final int PING_COUNT = 4;
    /**
     * With 4 probes of 1000 ms each, a run where nothing answers waits about 4 seconds on probes,
     * plus any name lookup.
     */
    private static final int PING_TIMEOUT = 1000;

    public SYVERIODataAgentImpl() {
    }

    /**
     * The first activity sets the context and starts the one collect task with crash collection;
     * every activity means the game is in the foreground.
     */
    @Override
    public synchronized void setActivity(Activity activity) {
        super.setActivity(activity);
        // A null activity leaves the task and its flags untouched.
        if (activity == null) {
            return;
        }
        DataCollectTask task = XGDataUtils.getDataCollect();
        // setActivity is synchronized, so two calls on this agent cannot both see null and start
        // two tasks.
        if (task == null) {
            // The application context is set before the task and the crash handler are built,
            // since both are given XGDataUtils.getContext(); it also keeps the shared task from
            // holding the activity.
            XGDataUtils.setContext(activity.getApplicationContext());
            task = new DataCollectTask(XGDataUtils.getContext());
            task.startTask();
            XGDataUtils.setDataCollect(task);
            collectErrorsNeed();
        }
        task.setEnterGame(true);
        task.setDaemon(false);
    }

    /**
     * 上报一条消息（广告打点也用它）
     */
    public static void report(MessageBuilder builder) {
        DataCollectTask task = XGDataUtils.getDataCollect();
        if (task == null) {
            XGDataUtils.log("data collect is not started, drop message.");
            return;
        }
        String msg = builder.get().toString();
        // A false result from collect is only logged; the message is not retried.
        if (!task.collect(msg)) {
            XGDataUtils.logE("collect message failed: " + msg);
        }
    }

    public static MessageBuilder message(String msgType) {
        return MessageBuilder.create().prop("msgType", msgType);
    }

    @Override
    public void deviceConnect(String appID, String appKey, String channelID, String deviceID, String others) {
        // These statics are read later: ping uses appID and channelID, and the ad agent falls back
        // to deviceID. appKey is stored but not put in the message.
        XGDataUtils.appID = appID;
        XGDataUtils.appKey = appKey;
        XGDataUtils.channelID = channelID;
        // The device id is looked up only when none was given and a context exists, that is after
        // setActivity; otherwise the empty or null id is stored and sent.
        if (XGDataUtils.strIsEmpty(deviceID) && XGDataUtils.getContext() != null) {
            deviceID = XGDataUtils.getDeviceID();
        }
        XGDataUtils.deviceID = deviceID;
        report(message(Constrains.CLIENT_DEVICE_START)
                .prop("appID", appID)
                .prop("channelID", channelID)
                .prop("deviceID", deviceID)
                .prop("others", others));
    }

    @Override
    public void accountLogin(String accountId, String accountName) {
        report(message(Constrains.CLIENT_ACCOUNT_LOGIN)
                .prop("accountId", accountId)
                .prop("accountName", accountName));
    }

    @Override
    public void accountLogout(String accountId, String accountName) {
        report(message(Constrains.CLIENT_ACCOUNT_LOGOUT)
                .prop("accountId", accountId)
                .prop("accountName", accountName));
    }

    @Override
    public void roleSignup(String accountId, String accountName, String serverId, String serverName, String roleId, String roleName, String roleType) {
        report(message(Constrains.role_signup)
                .prop("accountId", accountId)
                .prop("accountName", accountName)
                .prop("serverId", serverId)
                .prop("serverName", serverName)
                .prop("roleId", roleId)
                .prop("roleName", roleName)
                .prop("roleType", roleType));
    }

    @Override
    public void roleLogin(String accountId, String accountName, String serverId, String serverName, String roleId, String roleName, String roleType, String roleLevel) {
        report(message(Constrains.CLIENT_ROLE_LOGIN)
                .prop("accountId", accountId)
                .prop("accountName", accountName)
                .prop("serverId", serverId)
                .prop("serverName", serverName)
                .prop("roleId", roleId)
                .prop("roleName", roleName)
                .prop("roleType", roleType)
                .prop("roleLevel", roleLevel));
    }

    @Override
    public void roleLogout(String accountId, String accountName, String roleId, String roleName, String roleType, String roleLevel) {
        report(message(Constrains.CLIENT_ROLE_LOGOUT)
                .prop("accountId", accountId)
                .prop("accountName", accountName)
                .prop("roleId", roleId)
                .prop("roleName", roleName)
                .prop("roleType", roleType)
                .prop("roleLevel", roleLevel));
    }

    @Override
    public void roleRecharge(String accountId, String accountName, String roleId, String roleName, String roleType,
                             String roleLevel, String rechargeChannel, String currency, String gold, String bindingGold,
                             String curGold, String curBindingGold, String totalBindingGold) {
        report(message(Constrains.role_recharge)
                .prop("accountId", accountId)
                .prop("accountName", accountName)
                .prop("roleId", roleId)
                .prop("roleName", roleName)
                .prop("roleType", roleType)
                .prop("roleLevel", roleLevel)
                .prop("rechargeChannel", rechargeChannel)
                .prop("currency", currency)
                .prop("gold", gold)
                .prop("bindingGold", bindingGold)
                .prop("curGold", curGold)
                .prop("curBindingGold", curBindingGold)
                .prop("totalBindingGold", totalBindingGold));
    }

    @Override
    public void customEvent(String eventID, String eventContent) {
        report(message(Constrains.CLIENT_CUSTOMIZATION_EVENT)
                .prop("eventID", eventID)
                .prop("eventContent", eventContent));
    }

    /**
     * The game went to the background: heartbeats stop until onResume.
     */
    @Override
    public void onPause() {
        // The daemon flag changes before the pause message is reported; with no task, only the
        // report runs, and it drops the message.
        DataCollectTask task = XGDataUtils.getDataCollect();
        if (task != null) {
            task.setDaemon(true);
        }
        report(message(Constrains.CLIENT_SYS_PAUSE));
    }

    @Override
    public void onResume() {
        // Mirrors onPause: without a task the resume message is dropped as well.
        DataCollectTask task = XGDataUtils.getDataCollect();
        if (task != null) {
            task.setDaemon(false);
        }
        report(message(Constrains.CLIENT_SYS_RESUME));
    }

    /**
     * Probes the host PING_COUNT times on its own thread and reports the average delay of the
     * answered probes and the share of lost ones.
     */
    @Override
    public void ping(final String host) {
        if (XGDataUtils.strIsEmpty(host)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int lost = 0;
                long total = 0;
                for (int i = 0; i < PING_COUNT; i++) {
                    // The timing covers the name lookup in getByName as well as isReachable.
                    long start = System.currentTimeMillis();
                    boolean reached = false;
                    try {
                        // A false answer and an exception both count as a lost probe.
                        reached = InetAddress.getByName(host).isReachable(PING_TIMEOUT);
                    } catch (Exception e) {
                        XGDataUtils.logE("ping " + host + " failed", e);
                    }
                    if (reached) {
                        total += System.currentTimeMillis() - start;
                    } else {
                        lost++;
                    }
                }
                NetworkDelay delay = new NetworkDelay();
                String timeStamp = XGDataUtils.getTimestamp();
                delay.setMessage(XGDataUtils.getMessage(timeStamp, "", Constrains.CLIENT_SYS_NETWORK_DELAY));
                delay.setTimestamp(timeStamp);
                delay.setAppId(XGDataUtils.appID);
                // Device, network and ip are filled only once a context exists; otherwise those
                // fields stay null.
                Context context = XGDataUtils.getContext();
                if (context != null) {
                    delay.setDevice(XGDataUtils.getDevice());
                    delay.setNetwork(XGDataUtils.getNetwork());
                    delay.setClientIp(XGDataUtils.getIp());
                }
                // Uses the channelID stored by deviceConnect, so a ping before that call passes
                // whatever the static holds.
                delay.setServer(XGDataUtils.getServer(XGDataUtils.channelID, ""));
                delay.setServerHost(host);
                // Averages only the answered probes: 3 answers taking 40, 50 and 60 ms give 150/3
                // = 50ms. With all 4 lost the delay is empty, and no division by zero happens.
                delay.setDelay(lost == PING_COUNT ? "" : (total / (PING_COUNT - lost)) + "ms");
                // Integer percentage: 1 lost of 4 gives 100/4 = 25%, 3 lost give 300/4 = 75%.
                delay.setLostPackage(lost * 100 / PING_COUNT + "%");

                DataCollectTask task = XGDataUtils.getDataCollect();
                // Collected as delay.toString() rather than through report, so it gets no msgType
                // property, and a missing task drops it without logging.
                if (task != null) {
                    task.collect(delay.toString());
                }
            }
        }, "syverio_data_ping").start();
    }

    /**
     * Installs the crash handler; crashes are saved and sent by CrashReportHandler.
     */
    @Override
    public void collectErrorsNeed() {
        // Called from setActivity after the context is set, because the handler is given
        // XGDataUtils.getContext().
        new CrashReportHandler(XGDataUtils.getContext());
    }
}
