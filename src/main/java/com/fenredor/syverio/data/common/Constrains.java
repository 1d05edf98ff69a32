/*
 * Shared constants for the data client: endpoint URLs, event-type names, timing and size limits,
 * cache file naming and app identifiers. Interface fields are implicitly public static final, so
 * every value here, IS_EFFECT included, is fixed once the interface is initialised and cannot be
 * reassigned.
 */
package com.fenredor.syverio.data.common;

import com.fenredor.powerking.sdkclient.ProductConfig;

public interface Constrains {
    /**
     * Both URLs are built from ProductConfig.getDataUrl() when the interface is initialised.
     * HTTP_CONFIG_URL ends in "appID=", so callers append the app ID to it.
     */
    public static final String HTTP_PUSH_URL = ProductConfig.getDataUrl() + "/bisdk/batchpush";
    public static final String HTTP_CONFIG_URL = ProductConfig.getDataUrl() + "/bisdk/config?appID=";

    /**
     * Event-type strings passed as the message name, as CLIENT_SYS_CRASH is in the crash record.
     */
    public static final String CLIENT_ACCOUNT_LOGIN = "account.login";
    public static final String CLIENT_ACCOUNT_LOGOUT = "account.logout";
    public static final String CLIENT_DEVICE_START = "device.connect";
    public static final String CLIENT_ROLE_LOGIN = "role.login";
    public static final String CLIENT_ROLE_LOGOUT = "role.logout";
    public static final String CLIENT_SYS_PAUSE = "sys.pause";
    public static final String CLIENT_SYS_RESUME = "sys.resume";
    public static final String CLIENT_SYS_CRASH = "sys.crash";
    public static final String CLIENT_SYS_NETWORK_DELAY = "sys.network.delay";
    public static final String CLIENT_CUSTOMIZATION_EVENT = "custom.event";

    public static final String server_online = "server.online";
    public static final String client_device_heartbeat = "device.heartbeat";
    public static final String role_signup = "role.signup";
    public static final String role_recharge = "role.recharge";

    public static final String AD_MSG_ACCOUNT_SIGNUP = "market.ad.account.signup";
    public static final String AD_MSG_ACCOUNT_LOGIN = "market.ad.account.login";
    public static final String AD_MSG_DEVICE_CONNECT = "market.ad.device.connect";
    public static final String AD_MSG_CUSTOM_EVENT = "market.ad.custom.event";
    public static final String AD_MSG_ROLE_SIGNUP = "market.ad.role.signup";
    public static final String AD_MSG_ROLE_RECHARGE = "market.ad.role.recharge";

    /**
     * Both values are in seconds, and callers multiply them by 1000 for HttpURLConnection timeouts
     * and Thread.sleep.
     */
    public static final int HTTP_TIMEOUT = 30;
    public static final int HTTP_RETRY_INTERVAL = 10; 

    // the max file size to send at a time
    public static final int MAX_CACHE_FILE_SIZE = 5 * 1024 * 1024;

    // the message count per send batch
    public static final int SEND_BATCH_SIZE = 100;

    // the min interval (in seconds) to send data to server
    public static final int MSG_SEND_INTERVAL = 5;

    // the max size of queue to hold messages, size of blocking queue
    public static final int QUEUE_SIZE = 1000;

    /**
     * Cache files live under this directory and start with DATA_PREFIX. The sender's startup scan
     * only picks up names that carry that prefix.
     */
    public static final String DATA_DIR = "syverio_bi";
    public static final String DATA_PREFIX = "cache_";
    public static final String DUMP_DATA_PREFIX = "dump_";


    public static final String appId = "YOUR_APP_ID";
    public static final String appKey = "YOUR_APP_KEY";
    public static final String channleId = "mi";

    public static boolean IS_EFFECT = true;

}
