/*
 * Handles JPush broadcasts and acts only when the user opens a notification. It clears that
 * notification and opens either the start screen or the bill list, chosen by the is_login value in
 * the "data" preferences.
 */
package app.com.wolaifu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    public JPushReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            try {
                JSONObject jsonObject = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

            // notification id
            int id = intent.getExtras().getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // Removes the opened notification from the tray, using the id carried in the intent.
            JPushInterface.clearNotificationById(context, id);
            SharedPreferences sharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);

            // An empty or missing is_login opens StartActivity and "1" opens BillListActivity; any
            // other value starts no screen.
            if ("".equals(sharedPreferences.getString("is_login",""))){
                Intent startIntent = new Intent(context, StartActivity.class);
                startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必须加上,不然会闪退
                context.startActivity(startIntent);
            }else if ("1".equals(sharedPreferences.getString("is_login",""))){
                Intent intent1 = new Intent(context, BillListActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必须加上,不然会闪退
                context.startActivity(intent1);
            }

        }

    }

}
