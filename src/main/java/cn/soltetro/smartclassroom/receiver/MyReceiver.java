/*
 * Receives push events from the JPush SDK and logs the registration ID. For each arriving
 * notification it pulls the "result" field out of the notification's JSON extras and rebroadcasts
 * it inside the app under a fixed action name.
 */
package cn.soltetro.smartclassroom.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends JPushMessageReceiver {
    @Override
    public void onRegister(Context context, String registrationId) {
        super.onRegister(context, registrationId);
        Log.e("onRegister", registrationId);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        Log.e("onNotifyMessageArrived", notificationMessage.notificationExtras);
        // Starts empty so that a broadcast still goes out, carrying "", when the extras are not
        // valid JSON or lack a "result" string.
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(notificationMessage.notificationExtras);
            result = jsonObject.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("onNotifyMessageArrived", result);
        // Only receivers registered for this exact action string will see the result, so the two
        // strings must stay identical.
        Intent intent = new Intent("cn.soltetro.smartclassroom.CheckInReceiver");
        intent.putExtra("result", result);
        context.sendBroadcast(intent);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }
}
