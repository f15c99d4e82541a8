/*
 * Full-screen splash that waits and then routes by the stored is_login value: empty opens
 * LoginActivity, "1" opens MainViewPager, and any other value starts nothing. The activity does
 * not finish itself after starting the next screen.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONException;

public class StartActivity extends BaseActivity {
    View view;

    @Override
    public void setContentView() {
        // The full-screen flag is set on the window before the layout is inflated and attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = View.inflate(this, R.layout.activity_start, null);
        setContentView(view);
    }

    @Override
    public void findViewById() {
        // 五秒后再跳转，等待期间不占住主线程
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An empty string here is also the default when the key has never been stored, so
                // a first launch goes to login.
                if ("".equals(mSharedPreferences.getString("is_login", ""))) {
                    Intent intent_log =new Intent(StartActivity.this,LoginActivity.class);
                    startActivity(intent_log);
                }else if ("1".equals(mSharedPreferences.getString("is_login", ""))){
                    Intent intent_l =new Intent(StartActivity.this,MainViewPager.class);
                    startActivity(intent_l);
                }
            }
        }, 5000);
    }

    @Override
    public void setListener() {

    }


    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    @Override
    public void Jump_intent(Class<?> desti, Bundle bundle) {

    }
}
