/*
 * Entry points a game calls for SDK actions such as init, login, role events, payment, toolbar
 * control, pause and resume, exit and the user center. Every method only writes debug log lines
 * with its arguments, usually one on entry and one on finish, and has no other effect, so the
 * order of calls changes nothing. isSupportUserCenter is the only one with a result, the constant
 * "0".
 */
package com.fenredor.powerking.sdkclient;

import android.util.Log;

import java.text.MessageFormat;

public class GameSdk
{
  /**
   * Used only by createRole, pay and enterGame, which send their formatted message through
   * android.util.Log directly and their finish line through SYVERIOLog.
   */
  private static final String TAG = "SYVERIO_GameSdk";
  
  public static void setOrientation(int orientation)
  {
    SYVERIOLog.logD("setOrientation calling...,orientation:" + orientation);
    
    SYVERIOLog.logD("setOrientation finish...");
  }
  
  public static void initSDK()
  {
    SYVERIOLog.logD("initSDK calling...");
    
    SYVERIOLog.logD("initSDK finish...");
  }
  
  public static void login(String serverId)
  {
    SYVERIOLog.logD("login calling...,serverId:" + serverId);
    
    SYVERIOLog.logD("login finish...");
  }
  
  public static void createToolBar(int place)
  {
    // Its log lines say createFloatButton rather than createToolBar, so search for that text in
    // logs.
    SYVERIOLog.logD("createFloatButton calling...,place:" + place);
    
    SYVERIOLog.logD("createFloatButton finish...");
  }
  
  public static void showToolBar(int place)
  {
    SYVERIOLog.logD("showToolBar calling...,place:" + place);
    
    SYVERIOLog.logD("showToolBar finish...");
  }
  
  public static void hideToolBar(int place)
  {
    SYVERIOLog.logD("hideToolBar calling...,place:" + place);
    
    SYVERIOLog.logD("hideToolBar finish...");
  }
  
  public static void destroyToolBar()
  {
    SYVERIOLog.logD("destroyToolBar calling...");
    
    SYVERIOLog.logD("destroyToolBar finish...");
  }
  
  public static void createRole(String roleId, String roleName, String roleLevel, String serverId, String serverName, String vipLevel, String balance, String ext)
  {
    // MessageFormat fills {0} to {7} from the array in order; a null argument appears as "null".
    String inputMsg = MessageFormat.format("createRole calling...,roleId:{0},roleName:{1},roleLevel:{2},serverId:{3},serverName:{4},vipLevel:{5},balance:{6},ext:{7}", new Object[] { roleId, roleName, roleLevel, serverId, serverName, vipLevel, balance, ext });
    Log.d(TAG, inputMsg);
    
    SYVERIOLog.logD("createRole finish...");
  }
  
  public static void switchaccount(String serverId)
  {
    SYVERIOLog.logD("switchaccout calling...,serverId:" + serverId);
    
    SYVERIOLog.logD("switchaccout finish...");
  }
  
  public static void newIntent()
  {
    SYVERIOLog.logD("newIntent calling...");
    
    SYVERIOLog.logD("newIntent finish...");
  }
  
  public static void pay(String uId, String productId, String productName, String productDec, String price, String amount, String priceTitle, String serverId, String serverName, String roleId, String roleName, String balance, String ext)
  {
    // balance is a parameter but is not in the array, so {0} to {11} map to the other twelve
    // values and balance never reaches the log.
    String inputMsg = MessageFormat.format("pay calling...,uid:{0},productId:{1},productName:{2},productDec:{3},price:{4},amount:{5},priceTitle:{6},serverId:{7},serverName:{8},roleId:{9},roleName:{10},ext:{11}", new Object[] { uId, productId, productName, productDec, price, amount, priceTitle, serverId, serverName, roleId, roleName, ext });
    Log.d(TAG, inputMsg);
    
    SYVERIOLog.logD("pay finish...");
  }
  
  public static void logout()
  {
    SYVERIOLog.logD("logout calling...");
    
    SYVERIOLog.logD("logout finish...");
  }
  
  public static void exit()
  {
    SYVERIOLog.logD("exitSDK calling...");
    
    SYVERIOLog.logD("exitSDK finish...");
  }
  
  public static void pauseGame()
  {
    SYVERIOLog.logD("pauseGame calling...");
    
    SYVERIOLog.logD("pauseGame finish...");
  }
  
  public static void resumeGame()
  {
    SYVERIOLog.logD("resumeGame calling...");
    
    SYVERIOLog.logD("resumeGame finish...");
  }
  
  public static void enterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName, String vipLevel, String balance, String ext)
  {
    // vipLevel and balance are left out of the message; {5} is ext.
    String inputMsg = MessageFormat.format("enterGame calling...,roleId:{0},roleName:{1},roleLevel:{2},serverId:{3},serverName:{4},ext:{5}", new Object[] { roleId, roleName, roleLevel, serverId, serverName, ext });
    Log.d(TAG, inputMsg);
    
    SYVERIOLog.logD("enterGame finish...");
  }
  
  public static void update(String version)
  {
    // Logs under the resumeGame text with the version appended, so these lines look like
    // resumeGame in the log.
    SYVERIOLog.logD("resumeGame calling...,version:" + version);
    
    SYVERIOLog.logD("resumeGame finish...");
  }
  
  public static void getChannelID()
  {
    SYVERIOLog.logD("getChannelID calling...");
    
    SYVERIOLog.logD("getChannelID finish...");
  }
  
  public static String isSupportUserCenter()
  {
    SYVERIOLog.logD("isSupportUserCenter calling...");
    // Always "0", as a string, whatever the state.
    return "0";
  }
  
  public static void openUserCenter()
  {
    SYVERIOLog.logD("openUserCenter calling...");
    
    SYVERIOLog.logD("openUserCenter finish...");
  }
}
