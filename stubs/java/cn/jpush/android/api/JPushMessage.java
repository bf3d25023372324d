package cn.jpush.android.api;

/** Stand-in for the JPush Android SDK (see JPushInterface): the result of an alias operation. */
public class JPushMessage {
}
