/*
 * Stand-in for a MiPush command result (com.xiaomi.mipush.sdk.MiPushCommandMessage): which
 * command it answers (the MiPushClient method's name, e.g. "registerPush", "setAlias"), the result
 * code (0 = success), the reason of a failure and the command's arguments (the regId for
 * registerPush, the alias or topic otherwise; null when the result has none). MiPushClient
 * delivers it to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String command;
    private final long resultCode;
    private final String reason;
    private final ArrayList<String> commandArguments;

    public MiPushCommandMessage(String command, long resultCode, String reason, List<String> commandArguments) {
        this.command = command;
        this.resultCode = resultCode;
        this.reason = reason;
        this.commandArguments = commandArguments == null ? null : new ArrayList<String>(commandArguments);
    }

    public String getCommand() { return command; }
    public long getResultCode() { return resultCode; }
    public String getReason() { return reason; }
    public List<String> getCommandArguments() { return commandArguments; }
}
