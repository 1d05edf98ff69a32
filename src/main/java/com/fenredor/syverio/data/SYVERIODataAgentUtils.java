/*
 * Works out once, when the class loads, which data-collection agents are bundled. For each of the
 * two abstract agent types it builds an implementation class by reflection from a class name that
 * sits next to that type, and keeps the instance in a static field. Each reporting method then
 * checks the relevant field for null, calls the agent inside a try that catches Throwable, and
 * logs a warning on failure, so reporting never throws into the caller. Account, role, recharge,
 * device and custom events go to both agents in turn; activity, ping and lifecycle calls go to the
 * general agent only.
 */
package com.fenredor.syverio.data;

import android.app.Activity;

import com.fenredor.powerking.sdkclient.SYVERIOLog;
import com.fenredor.syverio.data.ad.SYVERIOAdDataAgent;
import com.fenredor.syverio.data.client.SYVERIODataAgent;
import com.fenredor.syverio.data.common.XGDataUtils;

/**
 * 数据采集接口
 */
public abstract class SYVERIODataAgentUtils {

    /**
     * General collection agent. It stays null when its implementation class is absent, cannot be
     * built, or is of the wrong type, and every forwarder checks it before calling.
     */
    private static SYVERIODataAgent dataAgent;

    /**
     * Ad-reporting agent, with the same null rule. It receives only the device, account, role,
     * recharge and custom events.
     */
    private static SYVERIOAdDataAgent adDataAgent;

    static {

        // The class name is built from the package of the abstract type, so the implementation
        // must be com.fenredor.syverio.data.client.SYVERIODataAgentImpl to be found.
        Package dataPackage = SYVERIODataAgent.class.getPackage();

        try {
            Class mCls = Class.forName(dataPackage.getName() + "." + "SYVERIODataAgentImpl");

            // newInstance needs an accessible no-argument constructor; without one it throws
            // InstantiationException or IllegalAccessException, which the catch below handles. An
            // exception thrown inside the constructor is not in that catch list, so it escapes the
            // static initializer and class initialization fails.
            Object obj = mCls.newInstance();

            // An object of any other type is dropped without a log line, leaving the field null.
            if (obj instanceof SYVERIODataAgent) {
                dataAgent = (SYVERIODataAgent) obj;
                XGDataUtils.log("data agent init.");
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // An absent class is the ordinary way collection is switched off, so it is logged at
            // info level rather than as a warning.
            SYVERIOLog.logI("is not need collect data.");
        }

        Package adDataPackage = SYVERIOAdDataAgent.class.getPackage();

        //初始化打点接口
        try {
            // Same lookup for com.fenredor.syverio.data.ad.SYVERIOAdDataAgentImpl. It is
            // independent of the first try, so either agent, both or neither may end up present.
            Class mCls = Class.forName(adDataPackage.getName() + "." + "SYVERIOAdDataAgentImpl");

            Object obj = mCls.newInstance();

            if (obj instanceof SYVERIOAdDataAgent) {
                adDataAgent = (SYVERIOAdDataAgent) obj;
                XGDataUtils.log("ad data agent init.");
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            SYVERIOLog.logI("is not need collect data.");
        }
    }

    /**
     * Goes to the general agent only. The base class version stores the activity in a protected
     * field for the implementation to read.
     */
    public static void setActivity(Activity activity) {
        if (dataAgent != null) {
            try {
                dataAgent.setActivity(activity);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-setActivity:" + e.getMessage());
            }
        }
    }

    /**
     * Each agent has its own try block, so an Error or exception from the general agent still lets
     * the ad agent receive the same event.
     */
    public static void deviceConnect(String appID, String appKey, String channelID, String deviceID, String others) {
        if (dataAgent != null) {
            try {
                dataAgent.deviceConnect(appID, appKey, channelID, deviceID, others);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-deviceConnect:" + e.getMessage());
            }
        }
        if (adDataAgent != null) {
            try {
                adDataAgent.deviceConnect(appID, appKey, channelID, deviceID, others);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-ad-data-deviceConnect:" + e.getMessage());
            }
        }
    }

    /**
     * Role creation is forwarded unchanged to both agents, with the same isolation of failures.
     */
    public static void roleSignup(String accountId, String accountName, String serverId, String serverName, String roleId, String roleName, String roleType) {
        if (dataAgent != null) {
            try {
                dataAgent.roleSignup(accountId, accountName, serverId, serverName, roleId, roleName, roleType);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-roleSignup:" + e.getMessage());
            }
        }
        if (adDataAgent != null) {
            try {
                adDataAgent.roleSignup(accountId, accountName, serverId, serverName, roleId, roleName, roleType);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-ad-data-roleSignup:" + e.getMessage());
            }
        }
    }

    /**
     * Role login also carries roleLevel; the arguments are passed in the same order to both
     * agents.
     */
    public static void roleLogin(String accountId, String accountName, String serverId, String serverName, String roleId, String roleName, String roleType, String roleLevel) {
        if (dataAgent != null) {
            try {
                dataAgent.roleLogin(accountId, accountName, serverId, serverName, roleId, roleName, roleType, roleLevel);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-roleLogin:" + e.getMessage());
            }
        }
        if (adDataAgent != null) {
            try {
                adDataAgent.roleLogin(accountId, accountName, serverId, serverName, roleId, roleName, roleType, roleLevel);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-ad-data-roleLogin:" + e.getMessage());
            }
        }
    }

    /**
     * Role logout takes no server fields, unlike login, so callers pass only account and role
     * data.
     */
    public static void roleLogout(String accountId, String accountName, String roleId, String roleName, String roleType, String roleLevel) {
        if (dataAgent != null) {
            try {
                dataAgent.roleLogout(accountId, accountName, roleId, roleName, roleType, roleLevel);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-roleLogout:" + e.getMessage());
            }
        }
        if (adDataAgent != null) {
            try {
                adDataAgent.roleLogout(accountId, accountName, roleId, roleName, roleType, roleLevel);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-ad-data-roleLogout:" + e.getMessage());
            }
        }
    }

    /**
     * All thirteen arguments are Strings and are passed positionally, so the compiler will not
     * catch two swapped values at the call site; keep the order matching the abstract signatures.
     */
    public static void roleRecharge(String accountId, String accountName, String roleId, String roleName, String roleType, String roleLevel, String rechargeChannel, String currency, String gold, String bindingGold, String curGold, String curBindingGold, String totalBindingGold) {
        if (dataAgent != null) {
            try {
                dataAgent.roleRecharge(accountId, accountName, roleId, roleName, roleType, roleLevel, rechargeChannel, currency, gold, bindingGold, curGold, curBindingGold, totalBindingGold);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-customEvent:" + e.getMessage());
            }
        }
        if (adDataAgent != null) {
            try {
                adDataAgent.roleRecharge(accountId, accountName, roleId, roleName, roleType, roleLevel, rechargeChannel, currency, gold, bindingGold, curGold, curBindingGold, totalBindingGold);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-ad-data-customEvent:" + e.getMessage());
            }
        }
    }

    /**
     * Account login goes to both agents; a null agent is skipped silently.
     */
    public static void accountLogin(String accountId, String accountName) {
        if (dataAgent != null) {
            try {
                dataAgent.accountLogin(accountId, accountName);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-accountLogin:" + e.getMessage());
            }
        }
        if (adDataAgent != null) {
            try {
                adDataAgent.accountLogin(accountId, accountName);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-ad-data-accountLogin:" + e.getMessage());
            }
        }
    }

    /**
     * Account logout mirrors login and reaches both agents independently.
     */
    public static void accountLogout(String accountId, String accountName) {
        if (dataAgent != null) {
            try {
                dataAgent.accountLogout(accountId, accountName);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-accountLogout:" + e.getMessage());
            }
        }
        if (adDataAgent != null) {
            try {
                adDataAgent.accountLogout(accountId, accountName);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-ad-data-accountLogout:" + e.getMessage());
            }
        }
    }


    /**
     * Free-form event: the ID and content strings go unchanged to both agents.
     */
    public static void customEvent(String eventID, String eventContent) {
        if (dataAgent != null) {
            try {
                dataAgent.customEvent(eventID, eventContent);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-customEvent:" + e.getMessage());
            }
        }
        if (adDataAgent != null) {
            try {
                adDataAgent.customEvent(eventID, eventContent);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-ad-data-customEvent:" + e.getMessage());
            }
        }
    }

    /**
     * Goes to the general agent only and returns nothing, so any delay measurement stays inside
     * the agent.
     */
    public static void ping(String host) {
        if (dataAgent != null) {
            try {
                dataAgent.ping(host);
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-ping:" + e.getMessage());
            }
        }

    }

    /**
     * Forwarded only to the general agent; this does nothing when that agent is null.
     */
    public static void onPause() {
        if (dataAgent != null) {
            try {
                dataAgent.onPause();
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-onPause:" + e.getMessage());
            }
        }
    }

    /**
     * Counterpart of onPause, with the same null check and Throwable guard.
     */
    public static void onResume() {
        if (dataAgent != null) {
            try {
                dataAgent.onResume();
            } catch (Throwable e) {
                SYVERIOLog.logW("e-data-onResume:" + e.getMessage());
            }
        }
    }

    /**
     * May return null. Calls made through the returned object bypass the null checks and Throwable
     * guards above.
     */
    public static SYVERIODataAgent getDataAgent() {
        return dataAgent;
    }
}
