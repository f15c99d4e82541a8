/*
 * Logs a member in with phone number and password, and turns the back key into a
 * press-twice-to-quit gesture. The login button checks that both fields are non-blank before
 * login() builds a JSON request that includes the IMEI, encrypts it with AES and posts it. On
 * result 0 the callback copies the member profile into shared preferences, sets is_login to "1",
 * registers the member id as the push alias and opens the main pager. The first back press arms
 * isExit, which a background thread clears two seconds later; a second press inside that window
 * calls the application's exit().
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;
import app.com.wolaifu.utils.ApplicationClass;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
    private Button loginBtn, registBtn;
    private TextView forgetPsw;
    EditText userName, userPwd;
    /**
     * Set by the first back press and cleared on another thread. volatile makes that thread's
     * write visible to the UI thread.
     */
    volatile boolean isExit = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);

    }

    @Override
    public void findViewById() {
        loginBtn = (Button) findViewById(R.id.btn_login);
        registBtn = (Button) findViewById(R.id.btn_regist);
        userName = (EditText) findViewById(R.id.user_phone);
        userPwd = (EditText) findViewById(R.id.user_pwd);
        forgetPsw = (TextView) findViewById(R.id.forget_psw);
    }
    final void login() {
        // Dismissed in the error path, for results 0 and 2, and when the reply cannot be parsed.
        progress_Dialog.show();// 显示进度对话框
        String para = null;
        try {
            String json = getJSONObject();
            // Body format: the text para= followed by the AES cipher text of the JSON request.
            para = "para=" + AES.encrypt(Constants.key, Constants.iv, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        OkHttpUtils.postString()
                .mediaType(Constants.jsonReq)
                .url(Constants.new_url)
                .content(para)
                .build()
                .execute(new loginCallback());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called and every key returns false; back presses are routed to
        // exit().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    public void exit() {
        // First press: set the flag, show the hint and post message 8 to start the reset timer. A
        // second press before the reset reaches the else branch.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show();
            Message message = new Message();
            message.what = 8;
            handler.sendMessage(message);

        } else {
            ((ApplicationClass) getApplication()).exit();
        }
    }
    /**
     * Created with no Looper argument while the activity is being built, so it is bound to that
     * thread and handleMessage runs there. Only message 8 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    // reset the exit flag after two seconds
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                isExit = false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void setListener() {
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before the blank check, so input of only spaces counts
                // as empty; getJSONObject sends the same trimmed values.
                if ("".equals(userName.getText().toString().trim())) {
                    Toast.makeText(LoginActivity.this, "请输入用户名",
                            Toast.LENGTH_LONG).show();
                } else if ("".equals(userPwd.getText().toString().trim())) {
                    Toast.makeText(LoginActivity.this, "请输入密码",
                            Toast.LENGTH_LONG).show();
                } else {
                    login();
                }
            }
        });
        registBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        RegistActivity.class);
                startActivity(intent);
            }
        });
        forgetPsw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        ForgetPasswordActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "memberLogin");
        jsonObject.put("member_phone", userName.getText().toString().trim());
        jsonObject.put("member_pw", userPwd.getText().toString().trim());
        // trim() is called on getIMEI()'s result, so it must not return null.
        jsonObject.put("member_mac", getIMEI().trim());
        return jsonObject.toString();
    }

    @Override
    public void Jump_intent(Class<?> cls, Bundle bundle) {

    }


    public class loginCallback extends StringCallback {
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
            // The title shows loading text while the request runs and is set to a fixed string in
            // onAfter.
            setTitle("loading...");
        }

        @Override
        public void onAfter() {
            super.onAfter();
            setTitle("Sample-okHttp");
        }


        @Override
        public void onError(Request request, Exception e) {
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                String result_paras = AES.decrypt(Constants.key,
                        Constants.iv, response);
                JSONObject res = new JSONObject(result_paras);
                String result = res.getString("result");
                // Result 0: each profile field is read with getString, so a missing key throws
                // into the catch, which only dismisses the dialog. Keys already committed stay
                // written, and is_login is never set.
                if ("0".equals(result)) {
                    // Each put is committed on its own, which means one synchronous write per
                    // field.
                    shared_editor
                            .putString("member_id",
                                    res.getJSONObject("data").getString(
                                            "member_id")).commit();
                    shared_editor
                            .putString("member_img",
                                    res.getJSONObject("data").getString(
                                            "member_img")).commit();
                    shared_editor
                            .putString("member_nick",
                                    res.getJSONObject("data").getString(
                                            "member_nick")).commit();
                    shared_editor
                            .putString("member_phone",
                                    res.getJSONObject("data").getString(
                                            "member_phone")).commit();
                    shared_editor
                            .putString("member_real_name",
                                    res.getJSONObject("data").getString(
                                            "member_real_name")).commit();
                    shared_editor.putString("major",
                            res.getJSONObject("data").getString("major"))
                            .commit();
                    shared_editor.putString("college",
                            res.getJSONObject("data").getString("college"))
                            .commit();
                    shared_editor.putString("dorm_addr",
                            res.getJSONObject("data").getString("dorm_addr"))
                            .commit();
                    shared_editor.putString("father_name",
                            res.getJSONObject("data").getString("father_name"))
                            .commit();
                    shared_editor
                            .putString("father_phone",
                                    res.getJSONObject("data").getString(
                                            "father_phone")).commit();
                    shared_editor.putString("mother_name",
                            res.getJSONObject("data").getString("mother_name"))
                            .commit();
                    shared_editor
                            .putString("mother_phone",
                                    res.getJSONObject("data").getString(
                                            "mother_phone")).commit();
                    shared_editor
                            .putString("instructor_name",
                                    res.getJSONObject("data").getString(
                                            "instructor_name")).commit();
                    shared_editor
                            .putString("instructor_phone",
                                    res.getJSONObject("data").getString(
                                            "instructor_phone")).commit();
                    shared_editor
                            .putString("roommate_name",
                                    res.getJSONObject("data").getString(
                                            "roommate_name")).commit();
                    shared_editor
                            .putString("roommate_phone",
                                    res.getJSONObject("data").getString(
                                            "roommate_phone")).commit();
                    shared_editor.putString("member_type",
                            res.getJSONObject("data").getString("member_type"))
                            .commit();
                    // Set only after every profile field above was stored.
                    shared_editor.putString("is_login", "1").commit();
                    // Registers the stored member id as this device's push alias. The null
                    // callback means the outcome is not observed.
                    JPushInterface.setAlias(LoginActivity.this, mSharedPreferences.getString("member_id",""), null);
                    Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT)
                            .show();
                    progress_Dialog.dismiss();
                    Intent intent = new Intent(LoginActivity.this,
                            MainViewPager.class);
                    // Passes tag "login" to MainViewPager; finish() then drops the login screen
                    // from the back stack.
                    intent.putExtra("tag", "login");
                    startActivity(intent);
                    finish();

                } else if ("2".equals(result)) {
                    // Result 2: show the server's msg and stay on this screen for another try.
                    Toast.makeText(mContext, res.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                    progress_Dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progress_Dialog.dismiss();
            }
        }

        @Override
        public void inProgress(float progress) {
            Log.e(TAG, "inProgress:" + progress);

        }
    }

}
