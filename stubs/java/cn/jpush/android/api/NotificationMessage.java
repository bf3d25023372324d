package cn.jpush.android.api;

/** Stand-in for the JPush Android SDK (see JPushInterface): a delivered notification. */
public class NotificationMessage {
    public String notificationExtras;
}
