/*
 * Parses a response string into a fastjson JSONObject: empty input gives a new empty object, while
 * text that fails to parse is logged and gives null.
 */
package com.fenredor.powerking.sdkclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public abstract class NetworkUtils
{
  public static JSONObject parseJson(String retStr)
  {
    JSONObject jsonObject = null;
    if (Util.strIsEmpty(retStr)) {
      jsonObject = new JSONObject();
    } else {
      try
      {
        jsonObject = JSON.parseObject(retStr);
      }
      catch (Exception e)
      {
        SYVERIOLog.logE("[ " + retStr + " ] is not json object. ");
      }
    }
    return jsonObject;
  }
}
