/*
 * Splash that fades its layout in from 30% to full opacity over one second and then routes by
 * is_login: empty opens LoginActivity, while "1" posts an AES-encrypted login-log request. A
 * server result of "0" opens MainViewPager tagged "start", and "2" or "3" toasts the server's msg.
 * Start_screen uses view, which only setContentView assigns, so setContentView has to have run
 * before onCreate reaches it. The response callback's toasts and log use mContext and TAG, which
 * onCreate sets.
 */
package app.com.wolaifu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity2 extends BaseActivity {

    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are set after super.onCreate, and MyStringCallback's toasts and inProgress log
        // rely on them.
        mContext = this;
        TAG = "StartActivity";


        Start_screen();

    }

    private void Start_screen() {

        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(1000);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Values other than "" and "1" start nothing, so the splash stays on screen.
                if ("".equals(mSharedPreferences.getString("is_login", ""))) {
                    Intent intent_log =new Intent(StartActivity2.this,LoginActivity.class);
                    startActivity(intent_log);
                }else if ("1".equals(mSharedPreferences.getString("is_login", ""))){
                    init();
                }
            }
        });
        view.startAnimation(aa);
    }

    @Override
    public void setContentView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = View.inflate(this, R.layout.activity_start, null);
        setContentView(view);
    }

    public void findViewById() {


    }

    @Override
    public void setListener() {

    }

    final void init() {
        // The body has the form "para=" followed by the encrypted JSON; if building or encrypting
        // throws, the error is only logged.
        String jsonReq = null;

        try {
            String data = getJSONObject();
            System.out.println("StartActivity_request" + data);
            jsonReq = "para=" + AES.encrypt(Constants.key, Constants.iv, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString()
                .mediaType(Constants.jsonReq)
                .url(Constants.new_url)
                .content(jsonReq)
                .build()
                .execute(new MyStringCallback());
    }

    @Override
    public String getJSONObject() throws JSONException {
        // versionName stays "" if the package lookup throws, so apk_version is sent as an empty
        // string.
        PackageManager pm = getPackageManager();
        String versionName = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "memberLoginsLog");
        // With no stored member_id the default is null, and Android's JSONObject.put drops a key
        // whose value is null, so member_id is left out of the request.
        jsonObject.put("member_id", mSharedPreferences.getString("member_id", null));
        jsonObject.put("apk_version", "" + versionName);
        jsonObject.put("phone_type", "0");
        jsonObject.put("phone_model", Build.MODEL);
        jsonObject.put("phone_system_version", Build.VERSION.RELEASE);
        jsonObject.put("login_ip", getLocalIpAddress());
        // The MAC address is URL-encoded with the platform's default charset.
        jsonObject.put("mac_ip", URLEncoder.encode(info.getMacAddress()));
        jsonObject.put("is_login", "0");

        return jsonObject.toString();
    }

    public String getLocalIpAddress() {
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);
        if (!wifiMgr.isWifiEnabled()) {
            wifiMgr.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public void Jump_intent(Class<?> desti, Bundle bundle) {
        // The bundle is optional; a null bundle starts the target with no extras.
        Intent intent = new Intent(mContext, desti);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }


    /**
     * The window title shows "loading..." while the request runs and is reset when it ends; a
     * network failure only shows a toast.
     */
    public class MyStringCallback extends StringCallback {
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
            setTitle("loading...");
        }

        @Override
        public void onAfter() {
            super.onAfter();
            setTitle("Sample-okHttp");
        }

        @Override
        public void onError(Request call, Exception e) {
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {

            try {
                // The response is decrypted with the same key and IV used for the request. Results
                // other than "0", "2" and "3", and any decrypt or parse error, leave the splash in
                // place.
                String decrypt_string = AES.decrypt(Constants.key, Constants.iv, response);
                JSONObject jsonObject = new JSONObject(decrypt_string);
                String result = jsonObject.getString("result");
                if ("0".equals(result)) {
                    Intent intent_index = new Intent(StartActivity2.this , MainViewPager.class);
                    intent_index.putExtra("tag","start");
                    startActivity(intent_index);
                } else if ("2".equals(result)) {
                    Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                } else if ("3".equals(result)) {
                    Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void inProgress(float progress) {
            Log.e(TAG, "inProgress:" + progress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The push SDK is told about each resume and pause of this activity.
        JPushInterface.onResume(this);
    }

    public void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }


    private void copyFile() {
        // Copies the asset gupiao.txt into an "assets" folder under the app's data directory in 1
        // KB chunks. mkdir creates only that last folder, and any failure is logged under the tag
        // "tag".
        AssetManager assets = getAssets();
        String desFileName = "/data/data/" + getPackageName() + "/assets";
        File desFile = new File(desFileName);
        if (!desFile.exists()) {
            desFile.mkdir();
        }
        try {
            InputStream stream = assets.open("gupiao.txt");
            String newFileName = "/data/data/" + getPackageName() + "/assets/gupiao.txt";
            OutputStream fileOutputStream = new FileOutputStream(newFileName);
            byte[] buffer = new byte[1024];
            int hasRead = 0;
            while ((hasRead = stream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, hasRead);
            }
            stream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    public void writeFileSdcard(String message) {


        // The text goes to the same internal gupiao.txt, not to external storage. It overwrites
        // the file's contents and is encoded with the platform default charset.
        String desFileName = "/data/data/" + getPackageName() + "/assets";
        File desFile = new File(desFileName);
        if (!desFile.exists()) {
            desFile.mkdir();
        }
        try {
            String newFileName = "/data/data/" + getPackageName() + "/assets/gupiao.txt";
            FileOutputStream fout = new FileOutputStream(newFileName);
            byte[] bytes = message.getBytes();

            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
