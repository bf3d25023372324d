package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush Android SDK, which no reachable registry serves. There is no push
 * service here: setAlias keeps the alias in the app's "jpush" preferences, and a push is delivered
 * by broadcasting ACTION_NOTIFICATION_RECEIVED with the notification's extras JSON in EXTRA_EXTRA
 * to the app's JPushMessageReceiver, as the push service would.
 */
public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }
}
