/*
 * Turns ad tracking calls into messages tagged with the ad message types and hands them to the
 * data agent's report, which drops them while no collect task exists. Each method copies its
 * arguments as same-named properties. deviceConnect takes appKey but does not send it, and account
 * logout, role login and role logout send nothing.
 */
package com.fenredor.syverio.data.ad;

import com.fenredor.syverio.data.common.Constrains;
import com.fenredor.syverio.data.common.XGDataUtils;

import static com.fenredor.syverio.data.client.SYVERIODataAgentImpl.message;
import static com.fenredor.syverio.data.client.SYVERIODataAgentImpl.report;

/**
 * 广告打点实现：设备连接、账号登录、自定义事件、角色创建和充值以market.ad.*类型交给同一个数据采集任务
 */
public class SYVERIOAdDataAgentImpl extends SYVERIOAdDataAgent {

    /**
     * Holds no state: every call builds a fresh message.
     */
    public SYVERIOAdDataAgentImpl() {
    }

    /**
     * Without a device id the one the data agent settled on is reported.
     */
    @Override
    public void deviceConnect(String appID, String appKey, String channelID, String deviceID, String others) {
        // Relies on the client agent's deviceConnect having stored a device id first; until then
        // the static holds whatever was last set, possibly null.
        if (XGDataUtils.strIsEmpty(deviceID)) {
            deviceID = XGDataUtils.deviceID;
        }
        // Values go to MessageBuilder exactly as passed, nulls included.
        report(message(Constrains.AD_MSG_DEVICE_CONNECT)
                .prop("appID", appID)
                .prop("channelID", channelID)
                .prop("deviceID", deviceID)
                .prop("others", others));
    }

    @Override
    public void accountLogin(String accountId, String accountName) {
        report(message(Constrains.AD_MSG_ACCOUNT_LOGIN)
                .prop("accountId", accountId)
                .prop("accountName", accountName));
    }

    /**
     * No ad message type exists for a logout.
     */
    @Override
    public void accountLogout(String accountId, String accountName) {
    }

    @Override
    public void roleSignup(String accountId, String accountName, String serverId, String serverName, String roleId, String roleName, String roleType) {
        // serverId and serverName are sent here but not by roleRecharge, which sends role level
        // and gold fields instead.
        report(message(Constrains.AD_MSG_ROLE_SIGNUP)
                .prop("accountId", accountId)
                .prop("accountName", accountName)
                .prop("serverId", serverId)
                .prop("serverName", serverName)
                .prop("roleId", roleId)
                .prop("roleName", roleName)
                .prop("roleType", roleType));
    }

    /**
     * No ad message type exists for a role login.
     */
    @Override
    public void roleLogin(String accountId, String accountName, String serverId, String serverName, String roleId, String roleName, String roleType, String roleLevel) {
    }

    /**
     * No ad message type exists for a role logout.
     */
    @Override
    public void roleLogout(String accountId, String accountName, String roleId, String roleName, String roleType, String roleLevel) {
    }

    @Override
    public void roleRecharge(String accountId, String accountName, String roleId, String roleName, String roleType,
                             String roleLevel, String rechargeChannel, String currency, String gold, String bindingGold,
                             String curGold, String curBindingGold, String totalBindingGold) {
        // All amounts stay strings as passed; e.g. gold "60" is sent as "60", with no sums or
        // parsing here.
        report(message(Constrains.AD_MSG_ROLE_RECHARGE)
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
        // eventContent is sent as one string value, so any structure inside it is up to the
        // caller.
        report(message(Constrains.AD_MSG_CUSTOM_EVENT)
                .prop("eventID", eventID)
                .prop("eventContent", eventContent));
    }
}
