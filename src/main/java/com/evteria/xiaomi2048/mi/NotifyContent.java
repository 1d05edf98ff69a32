/*
 * Represents one delayed local notification and its persistence. Each entry is stored in
 * SharedPreferences under Tag, which is PhysicalNotify_ plus its type, as a pipe-separated string.
 * ToString writes that string and ParseFromString reads it back. Valid tells whether the delay,
 * counted from TimeStamp, has not yet elapsed.
 */
package com.evteria.xiaomi2048.mi;

import android.content.SharedPreferences;
import android.util.Log;

public class NotifyContent {
    public int Type = 0;
    public int Index = 0;
    public String Tag = "";
    public String Title = "";
    public String Content = "";
    public int TimeDelay = 0;
    /**
     * Creation time in epoch milliseconds; the delay is measured from here.
     */
    public long TimeStamp = 0;

    public static final String Tag_PrefixString = "PhysicalNotify_";
    public static final String Tag_Type = "Notify_Type";
    public static final String Tag_Tag = "Tag_Tag";
    public static final String Tag_Index = "Notify_Index";
    public static final String Tag_Title = "Notify_Title";
    public static final String Tag_Content = "Notify_Content";
    public static final String Tag_TimeDelay = "Tag_TimeDelay";
    public static final String Tag_TimeStamp = "Tag_TimeStamp";
    public NotifyContent() {
        Type = 0;
        Index = 0;
    }

    public NotifyContent(int type, int index, String title, String contenString, int timedelay) {
        Type = type;
        Index = index;
        // Tag depends only on type, so entries of the same type share one storage key.
        Tag = Tag_PrefixString + Integer.toString(type);
        Title = title;
        Content = contenString;
        TimeDelay = timedelay;
        TimeStamp = System.currentTimeMillis();
    }

    // 格式: type|index|title|content|timeDelay|timeStamp
    static public NotifyContent ParseFromString(String string) {
        NotifyContent notifyContent = null;
        if (string != null && !string.equals("") ) {
            String[] stringInfos = string.split("\\|");
            if (stringInfos.length == 6) {
                notifyContent = new NotifyContent();
                notifyContent.Type = Integer.parseInt(stringInfos[0]);
                notifyContent.Index = Integer.parseInt(stringInfos[1]);
                notifyContent.Title = stringInfos[2];
                notifyContent.Content = stringInfos[3];
                notifyContent.TimeDelay = Integer.parseInt(stringInfos[4]);
                notifyContent.TimeStamp = Long.parseLong(stringInfos[5]);
                notifyContent.Tag = Tag_PrefixString + Integer.toString(notifyContent.Type);
            } else {
                Log.v("Notify", "Error : param len " +  Integer.toString(stringInfos.length));
            }
        }
        return notifyContent;
    }

    static public boolean HasNotify(SharedPreferences sharedPreferences, String tag) {
        boolean hasNotfy = false;
        if (sharedPreferences != null) {
            try {
                String stringInfo = sharedPreferences.getString(tag, "");
                if (stringInfo != null && !stringInfo.equals("")) {
                    hasNotfy = true;
                }
            } catch (ClassCastException e) {
                Log.v("notify", e.getMessage());
            }
        }
        return hasNotfy;
    }

    /**
     * Unlike HasNotify, this neither checks for null preferences nor catches a wrong value type;
     * checkSavedNotifies calls HasNotify first.
     */
    static public String GetNotifyFromLocal(SharedPreferences sharedPreferences, String tag) {
        return sharedPreferences.getString(tag, "");
    }

    /**
     * Fields come in the order ParseFromString expects, for example 3|1|Hi|Go|300|1000.
     */
    public String ToString() {
        return String.format("%s|%s|%s|%s|%s|%s",
                Integer.toString(Type),
                Integer.toString(Index),
                Title,
                Content,
                Integer.toString(TimeDelay),
                Long.toString(TimeStamp));
    }

    public void SaveToLocal(SharedPreferences sharedPreferences) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor =  sharedPreferences.edit();
            editor.putString(Tag, this.ToString());
            // apply writes to disk in the background, while reads from the same preferences see
            // the change at once.
            editor.apply();
        }
    }

    public void RemoveFromLocal(SharedPreferences sharedPreferences) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor =  sharedPreferences.edit();
            editor.remove(Tag);
            editor.apply();
        }
    }
    /**
     * True while the delay is still running. With TimeDelay 60 and TimeStamp 10 s ago, 10000 <
     * 60000 holds; from 60 s after creation it is false. A delay of 0 or less is never valid.
     */
    public boolean Valid() {
        return ((System.currentTimeMillis() - TimeStamp) < TimeDelay*1000);

    }
}
