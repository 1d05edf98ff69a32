/*
 * Holds the permission name that guards the notification service's request broadcasts.
 */
package com.evteria.xiaomi2048.mi;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.evteria.xiaomi2048.mi.permission.MIPUSH_RECEIVE";
    }
}
