package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import org.json.JSONException;

public class StartActivity extends BaseActivity {
    View view;

    @Override
    public void setContentView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        view = View.inflate(this, R.layout.activity_start, null);
        setContentView(view);
    }

    @Override
    public void findViewById() {
        try {
            Thread.sleep(5000);
            if ("".equals(mSharedPreferences.getString("is_login", ""))) {
                Intent intent_log =new Intent(StartActivity.this,LoginActivity.class);
                startActivity(intent_log);
            }else if ("1".equals(mSharedPreferences.getString("is_login", ""))){
                Intent intent_l =new Intent(StartActivity.this,MainViewPager.class);
                startActivity(intent_l);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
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
