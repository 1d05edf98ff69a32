package com.fenredor.syverio.data.ad;

import android.app.Activity;

/**
 * Implementations are created by reflection from the utility class, so a concrete subclass needs a
 * public no-argument constructor.
 */
public abstract class SYVERIOAdDataAgent {
    /**
     * Stays null until setActivity is called; subclasses must allow for that.
     */
    protected Activity activity;

    /**
     * The stored activity is replaced on each call, with no null check.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called once per device-connect event, before the account and role events in normal use.
     */
    public abstract void deviceConnect(String appID, String appKey, String channelID, String deviceID, String others);

    /**
     * 账号登录
     *
     * @param accountId   平台账号id
     * @param accountName 平台账号名称
     */
    public abstract void accountLogin(String accountId, String accountName);

    /**
     * 账号登出
     *
     * @param accountId   平台账号id
     * @param accountName 平台账号名称
     */
    public abstract void accountLogout(String accountId, String accountName);

    /**
     * 角色创建
     *
     * @param accountId   平台账号id
     * @param accountName 平台账号名称
     * @param serverId    游戏服务器id
     * @param serverName  游戏服务器名字
     * @param roleId      游戏角色id
     * @param roleName    游戏角色名称
     * @param roleType    角色类型
     */
    public abstract void roleSignup(String accountId, String accountName, String serverId, String serverName, String roleId, String roleName, String roleType);


    /**
     * 角色登录
     *
     * @param accountId   平台账号id
     * @param accountName 平台账号名称
     * @param serverId    游戏服务器id
     * @param serverName  游戏服务器名字
     * @param roleId      游戏角色id
     * @param roleName    游戏角色名称
     * @param roleType    角色类型
     * @param roleLevel   角色等级
     */
    public abstract void roleLogin(String accountId, String accountName, String serverId, String serverName, String roleId, String roleName, String roleType, String roleLevel);

    /**
     * 角色登出
     *
     * @param accountId   平台账号id
     * @param accountName 平台账号名称
     * @param roleId      游戏角色id
     * @param roleName    游戏角色名称
     * @param roleType    角色类型
     * @param roleLevel   角色等级
     */
    public abstract void roleLogout(String accountId, String accountName, String roleId, String roleName, String roleType, String roleLevel);

    /**
     * 角色充值
     *
     * @param accountId        平台账号id
     * @param accountName      平台账号名称
     * @param roleId           游戏角色id
     * @param roleName         游戏角色名称
     * @param roleType         角色类型
     * @param roleLevel        角色等级
     * @param rechargeChannel  充值渠道
     * @param currency         货币
     * @param gold             元宝
     * @param bindingGold      绑定元宝
     * @param curGold          当前元宝
     * @param curBindingGold   当前绑定元宝
     * @param totalBindingGold 绑定元宝总数
     */
    public abstract void roleRecharge(String accountId, String accountName, String roleId, String roleName, String roleType,
                                      String roleLevel, String rechargeChannel, String currency, String gold, String bindingGold,
                                      String curGold, String curBindingGold, String totalBindingGold);

    /**
     * eventContent is passed through as given, with no format check at this level.
     */
    public abstract void customEvent(String eventID, String eventContent);


}
