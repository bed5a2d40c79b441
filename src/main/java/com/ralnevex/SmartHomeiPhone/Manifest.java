/*
 * Holds the app's custom message permission name as a constant.
 */
package com.ralnevex.SmartHomeiPhone;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ralnevex.SmartHomeiPhone.permission.JPUSH_MESSAGE";
    }
}
