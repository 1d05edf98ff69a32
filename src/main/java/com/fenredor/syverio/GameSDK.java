package com.fenredor.syverio;

import android.app.Activity;
import android.content.Intent;

import com.fenredor.powerking.sdkclient.ProductConfig;

/**
 * 
 * @ClassName: GameSDK
 * @Description: 游戏SDK 封装接口
 * 
 */
public abstract class GameSDK implements IConst {
	/**
	 * Same tag as SYVERIOLog.TAG, so both loggers write under one tag.
	 */
	public static final String TAG = "SYVERIO";
	/**
	 * 竖屏
	 */
	public static final int ORIENTATION_PORTRAIT = 0;
	/**
	 * 横屏
	 */
	public static final int ORIENTATION_LANDSCAPE = 1;

	/**
	 * Null until setActivity is called. Subclasses must not assume it is set.
	 */
	protected Activity activity;

	/**
	 * 
	 * @Title: setActivity
	 * @Description: 设置Activity上下文
	 * @param ： activity Activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Delegates to ProductConfig. GameSDKNull overrides this to return null.
	 */
	public String getChannelID() {
		return ProductConfig.getChannelId();
	}

	/**
	 * 
	 * @Title: getActivity
	 * @Description: 获取Activity上下文
	 * @return ：Activity 返回Activity上下文对象
	 */
	public final Activity getActivity() {
		return activity;
	}

	/**
	 * These hooks are optional no-ops, so subclasses override only what their channel needs.
	 */
	public void newIntent(Intent intent) {
	}

	public void onRestart(String others) {
	}

	public String hasChannelExit(){
		// "0" is returned by default. No channel override is shown here.
		return "0";
	}

	/**
	 * 事件统计，默认不处理
	 * 
	 * @Title: onEvent
	 * @param eventID
	 *            事件标识
	 * @param eventContent
	 *            事件内容
	 * 
	 * @return 默认返回空字符串
	 */
	public String onEvent(String eventID, String eventContent) {
		// An empty string, not null, is returned when events are not handled.
		return "";
	}

	/**
	 * 
	 * @Title: setOrientation
	 * @Description: 配置游戏横竖屏方向
	 * @param orientation
	 *            游戏横竖屏方向标签 两种标签可选：ORIENTATION_LANDSCAPE,
	 *            ORIENTATION_PORTRAIT <br>
	 *            ORIENTATION_LANDSCAPE代表横屏 <br>
	 *            ORIENTATION_PORTRAIT代表竖屏
	 * @return void返回类型
	 */
	public abstract void setOrientation(int orientation);

	/**
	 * 初始化SDK
	 * 
	 * @param ： custInfo
	 *            附加数据
	 */
	public abstract void initSDK(String custInfo);

	/**
	 * 用户登录的接口，打开渠道的登录界面
	 * 
	 * @param ： serverId
	 *            附加数据
	 */
	public abstract void login(String serverId);

	/**
	 * 设置工具栏显示在屏幕上的位置
	 * 
	 * @Title: createToollbar
	 * @param ： position
	 *            屏幕位置
	 * @return void返回类型
	 */
	public abstract void createToolBar(int position);

	/**
	 * @Title: showToollbar
	 * @Description: 显示工具栏
	 * @return void返回类型
	 */
	public abstract void showToolBar(int position);

	/**
	 * @Title: hideToollbar
	 * @Description: 关闭工具栏
	 * @param position
	 *            屏幕位置
	 * @return void返回类型
	 */
	public abstract void hideToolBar(int position);

	/**
	 * @Title: destroyToolBar
	 * @Description: 销毁工具栏
	 * @return void返回类型
	 */
	public abstract void destroyToolBar();

	/**
	 * 登录成功后上传玩家信息
	 * 
	 * @Title: createRole
	 * @param ： roleId
	 *            游戏内角色id
	 * @param ： roleName
	 *            游戏内角色名
	 * @param ： roleLevel
	 *            游戏内角色等级
	 * @param ： serverId
	 *            游戏内区服id
	 * @param ： serverName
	 *            游戏内区服名
	 * @param ： vipLevel
	 *            vip等级
	 * @param ： balance
	 *            余额
	 * @param ： others
	 *            扩展参数
	 * @return void返回类型
	 */
	public abstract void createRole(String roleId, String roleName, String roleLevel, String serverId, String serverName,String vipLevel, String balance, String others);

	/**
	 * 
	 * @Title: switchAccount
	 * @Description: 切换账号
	 * @param ： serverId
	 *            附加数据
	 */
	public abstract void switchAccount(String serverId);

	/**
	 * 
	 * @Title: newIntent
	 * @Description: 透传activity的onNewInent()
	 * @return void返回类型
	 */
	public abstract void newIntent();
	
	/**
	 * 
	 * @Title: pay
	 * @Description: 执行购买
	 * @param ： accountID
	 *            账号id
	 * @param ： productId
	 *            商品id
	 * @param ： productName
	 *            商品名字
	 * @param ： productDec
	 *            商品描述
	 * @param ： price
	 *            商品金额
	 * @param ： amount
	 *            数量
	 * @param ： priceTitle
	 *            价格标题
	 * @param ： serverId
	 *            区服id
	 * @param ： serverName
	 *            区服名
	 * @param ： roleId
	 *            角色id
	 * @param ： roleName
	 *            角色名
	 * @param ： balance
	 *            余额
	 * @param ： ext
	 *            扩展参数
	 * 
	 * @return void返回类型
	 */
	public abstract void pay(String accountID, String productId, String productName, String productDec, String price, String amount, String priceTitle, String serverId,
			String serverName, String roleId, String roleName, String balance, String ext);

	/**
	 * @Title: logout
	 * @Description: 登出时调用该方法
	 * @return void返回类型
	 */
	public abstract void logout();

	/**
	 * @Title: exit
	 * @Description: 退出游戏，弹出渠道退出页面
	 * @return void返回类型
	 */

	public abstract void exit();

	/**
	 * @Title: pausegame
	 * @Description: 游戏暂停调用函数,该方法放在onPause生命周期里
	 * @return void返回类型
	 */

	public abstract void pauseGame();

	/**
	 * @Title: resumegame
	 * @Description: 游戏继续调用函数,该方法放在onResume生命周期里
	 * @return void返回类型
	 */
	public abstract void resumeGame();

	/**
	 * 
	 * @Title: enterGame
	 * @Description: 进入游戏时调用该函数
	 * @param ： roleId
	 *            角色id
	 * @param ： roleName
	 *            角色名字
	 * @param ： roleLevel
	 *            角色等级
	 * @param ： serverId
	 *            角色所在区服id
	 * @param ： serverName
	 *            角色所在区服名字
	 * @param ： vipLevel
	 *            vip等级
	 * @param ： balance
	 *            余额
	 * @param ： others
	 *            透传参数
	 * @return void返回类型
	 */
	public abstract void enterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName, String vipLevel, String balance, String others);

	/**
	 * @Title: update
	 * @Description: 更新
	 * @return void返回类型
	 */
	public abstract void update();

	/**
	 * 
	 * @Title: getUserInfo
	 * @Description: 获取玩家信息
	 * @return String 玩家信息
	 */
	public abstract String getUserInfo();

	/**
	 * 
	 * @Title: isSupportUserCenter
	 * @Description: 是否支持用户中心
	 * @return isSupport 是否支持用户中心
	 */
	public abstract boolean isSupportUserCenter();

	/**
	 * @Title: openUserCenter
	 * @Description: 打开用户中心
	 * @return void返回类型
	 */
	public abstract void openUserCenter();

	/**
	 * @Title: onCreate
	 * @Description: 在主Activity活动的oncreate生命周期里调用
	 * @return void返回类型
	 */
	public abstract void onCreate();

	/**
	 * @Title: onStop
	 * @Description: 在主Activity活动的onStop里调用
	 * @return void返回类型
	 */
	public abstract void onStop();

	/**
	 * @Title: onStart
	 * @Description: 在主Activity活动的onStart里调用
	 * @return void返回类型
	 */
	public abstract void onStart();

	/**
	 * @Title: onDestroy
	 * @Description: 在主Activity活动的onDestroy生命周期里调用
	 * @return void返回类型
	 */
	public abstract void onDestroy();

	/**
	 * @Title: onActivityResult
	 * @Description: 在主Activity活动的onActivityResult生命周期里调用
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 * @return void返回类型
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent intent);

	/**
	 * 
	 * @Title: getAppID
	 * @Description: 获取游戏的appId
	 * @return appID
	 */
	public abstract String getAppId();

	/**
	 * @Title: getKey
	 * @Description: 获取游戏的key
	 * @return key
	 */
	public abstract String getKey();
	
	/**
	 * 设置根据传感器自动旋转
	 */
	public abstract void setAutoRotation();
}
