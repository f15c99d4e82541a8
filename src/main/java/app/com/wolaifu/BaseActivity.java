/*
 * Base for the app's full-screen activities: onCreate prepares shared helpers (context, class-name
 * tag, "data" preferences and editor, a loading dialog, extras, Gson, stored location), registers
 * with ApplicationClass, then runs the subclass hooks setContentView, findViewById and setListener
 * in that order. onDestroy unregisters, and getIMEI supplies the device id that requests send as
 * member_mac.
 */
package app.com.wolaifu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.com.wolaifu.utils.ApplicationClass;

import com.google.gson.Gson;

import java.util.UUID;

import org.json.JSONException;

public abstract class BaseActivity extends Activity {

    public Context mContext;
    public String TAG;
    public SharedPreferences mSharedPreferences;
    public SharedPreferences.Editor shared_editor;
    public ProgressDialog progress_Dialog;
    public Bundle bundle;
    public Gson gson;
    public String longitude;
    public String latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        TAG = getClass().getSimpleName();
        mSharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        shared_editor = mSharedPreferences.edit();
        progress_Dialog = new ProgressDialog(this);
        progress_Dialog.setMessage("加载中...");
        bundle = getIntent().getExtras();
        gson = new Gson();
        // Null when no location was stored; org.json's put drops a key given null, so requests
        // then carry no coordinates.
        longitude = mSharedPreferences.getString("longitude", null);
        latitude = mSharedPreferences.getString("latitude", null);
        ApplicationClass.getInstance().addActivity(this);
        // Hooks run last so subclasses can already use the dialog, preferences and location inside
        // findViewById, where some of them start network requests.
        setContentView();
        findViewById();
        setListener();
    }

    @Override
    protected void onDestroy() {
        ApplicationClass.getInstance().removeActivity(this);
        super.onDestroy();
    }

    // 设备号：取不到IMEI时用ANDROID_ID，再不行用首次生成并保存的随机号
    public String getIMEI() {
        return getIMEI(this);
    }

    /**
     * Static so fragments can pass their own context. A SecurityException from the telephony
     * lookup is only logged and treated like a missing id; null and empty results count alike.
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (id == null || id.length() == 0) {
            SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            id = preferences.getString("device_id", "");
            if (id.length() == 0) {
                id = UUID.randomUUID().toString();
                // commit writes synchronously, so the same UUID is read back on every later
                // fallback.
                preferences.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    public abstract void setContentView();

    public abstract void findViewById();

    public abstract void setListener();

    /**
     * Builds the plain request JSON that subclasses encrypt and post; pages without a request
     * return null.
     */
    public abstract String getJSONObject() throws JSONException;

    public abstract void Jump_intent(Class<?> clazz, Bundle bundle);
}
