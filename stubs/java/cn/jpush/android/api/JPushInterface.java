/*
 * Stand-in for the JPush push SDK (cn.jpush.android.api), which no registry here serves. No push
 * service is reached: init makes a registration id once and keeps it on the device.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static String registrationId = "";

    /**
     * No push service logs here, so there is nothing to switch.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = prefs.getString("RegistrationID", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString("RegistrationID", id).apply();
        }
        registrationId = id;
    }

    /**
     * Empty until init has run in this process.
     */
    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}
