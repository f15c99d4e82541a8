// Stand-in for the push service SDK (JPushInterface), with the obfuscated names the app calls:
// the alias and the resumed state are kept in the stand-in's own SharedPreferences "jpush".
package cn.jpush.android.b;

import android.app.NotificationManager;
import android.content.Context;

public class f {
    public static final String b_3 = "cn.jpush.android.intent.REGISTRATION";
    public static final String e_3 = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String f = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String g_3 = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String w = "cn.jpush.android.EXTRA";
    public static final String x = "cn.jpush.android.NOTIFICATION_ID";

    public static void a(Context context, String alias, h callback) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).commit();
        if (callback != null) {
            callback.gotResult(0, alias);
        }
    }

    public static void b(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    public static void i(Context context) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("resumed", true).commit();
    }

    public static void j(Context context) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putBoolean("resumed", false).commit();
    }
}
