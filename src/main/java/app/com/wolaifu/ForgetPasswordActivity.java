/*
 * Resets a forgotten password in two server round trips. Pressing the code button checks for an
 * 11-character phone, prepares a fresh countdown TimerTask and posts an AES-encrypted sendSMS
 * request carrying the four-digit code generated locally in findViewById; only a result of 0
 * starts the countdown on the shared Timer. Pressing confirm validates the form, compares the
 * typed code with that same local code, then posts forgotMemberPw, and a result of 0 opens
 * LoginActivity and finishes this screen. Both requests are sent as "para=" plus ciphertext to
 * Constants.new_url, and both replies are decrypted with the same key and IV before their result
 * field is read.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgetPasswordActivity extends BaseActivity {

    private TextView titleTv;
    private TextView titleRight;
    private ImageButton titleLeft;
    private Button confirmModification;
    EditText modifyUserPhone;
    EditText modifyUserPwd;
    EditText modifyUserPwdSed;
    EditText modifyCode;
    Button getModifyCodeBtn;
    /**
     * Seconds left in the resend countdown; it is reset to 60 each time a code is requested and
     * decremented once per tick on the UI thread.
     */
    int recLen = 60;
    /**
     * One Timer serves every countdown for this screen's lifetime and is cancelled in onDestroy.
     */
    Timer timer = new Timer();
    TimerTask task;  //验证码倒计时
    String random_str;  //本地生成的验证码
    String str_phone;  //手机号码



    @Override
    public void setContentView() {
        setContentView(R.layout.activity_modify_password);
    }

    @Override
    public void findViewById() {
        // The four-digit code is made once per screen, so every SMS request sent from here carries
        // the same value, and confirm compares the typed code against it.
        random_str = game(4);
        titleTv = (TextView) findViewById(R.id.title_center);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleTv.setText("忘记密码");
        titleRight.setVisibility(View.GONE);
        confirmModification = (Button) findViewById(R.id.confirm_modification);
        modifyUserPhone = (EditText) findViewById(R.id.modify_user_phone);
        modifyUserPwd = (EditText) findViewById(R.id.modify_user_pwd);
        modifyCode = (EditText) findViewById(R.id.modify_code);
        modifyUserPwdSed = (EditText) findViewById(R.id.modify_user_pwd_sed);
        getModifyCodeBtn = (Button) findViewById(R.id.get_modify_code_btn);
    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        confirmModification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty phone, empty password,
                // a second entry that differs, a code that is not four characters after trimming,
                // and finally a code not equal to random_str.
                if ("".equals(modifyUserPhone.getText().toString().trim())) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入您的手机号", Toast.LENGTH_LONG).show();
                } else if ("".equals(modifyUserPwd.getText().toString().trim())) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
                } else if (modifyUserPwdSed != null && !modifyUserPwdSed.getText().toString().trim().equals(modifyUserPwd.getText().toString().trim())) {
                    Toast.makeText(ForgetPasswordActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                } else if ("".equals(modifyCode.getText().toString()) || modifyCode.getText().toString().trim().length() != 4) {
                    Toast.makeText(mContext, "请正确填写验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // This comparison uses the untrimmed input and must match exactly.
                    if(!random_str.equals(modifyCode.getText().toString()))
                        Toast.makeText(mContext, "请正确填写验证码", Toast.LENGTH_SHORT).show();
                    else
                        editMemberPw();
                }

            }
        });


        getModifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an 11-character trimmed phone is accepted; its characters are not otherwise
                // checked.
                if ("".equals(modifyUserPhone.getText().toString()) || modifyUserPhone.getText().toString().trim().length() != 11) {
                    Toast.makeText(mContext, "请正确填写手机号再获取验证码", Toast.LENGTH_SHORT).show();
                } else {
                    if (timer != null) {
                        if (task != null) {
                            task.cancel();  // 将原任务从队列中移除
                        }
                        recLen = 60;
                        // A new TimerTask is built on every request because a TimerTask that was
                        // cancelled or already scheduled cannot be passed to Timer.schedule again.
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                // Timer runs its tasks on its own background thread, so the view
                                // updates are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Decrementing before display makes the first tick show
                                        // 59s. The tick that brings recLen to -1, about 61 seconds
                                        // after scheduling, cancels the task and restores the
                                        // button in the same pass, so -1 is never left on screen.
                                        recLen--;
                                        getModifyCodeBtn.setBackgroundResource(R.drawable.reg_code_shape_gray);
                                        getModifyCodeBtn.setText("剩余" + recLen + "s");
                                        // Keeping the button unclickable while the countdown ticks
                                        // blocks a second request until it ends.
                                        getModifyCodeBtn.setClickable(false);
                                        if (recLen < 0) {
                                            task.cancel();
                                            getModifyCodeBtn.setBackgroundResource(R.drawable.reg_code_shape);
                                            getModifyCodeBtn.setText("获取验证码");
                                            getModifyCodeBtn.setClickable(true);
                                        }
                                    }
                                });
                            }
                        };

                    }
                    str_phone = modifyUserPhone.getText().toString().trim();
                    // The countdown task is only prepared here; MyStringCallback2 schedules it
                    // when the SMS request succeeds.
                    init2();
                }

            }
        });




    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObj = new JSONObject();

        // The payload carries the new password, the phone and the typed code, all trimmed.
        jsonObj.put("action", "forgotMemberPw");
        jsonObj.put("member_pw", modifyUserPwd.getText().toString().trim());
        jsonObj.put("member_phone", modifyUserPhone.getText().toString().trim());
        jsonObj.put("code", modifyCode.getText().toString().trim());
        return jsonObj.toString();
    }



    @Override
    public void Jump_intent(Class<?> cls, Bundle bundle) {

    }


    /**
     * Shows the progress dialog, encrypts the getJSONObject payload with AES using Constants.key
     * and Constants.iv, and posts it; registCallback is responsible for closing the dialog.
     */
    final void editMemberPw() {

        progress_Dialog.show();
        String tem = null;
        try {
            String jsonObj = getJSONObject();
            tem = "para=" + AES.encrypt(Constants.key,Constants.iv, jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(tem).build().execute(new registCallback()
        );

    }

    /**
     * Handles the forgotMemberPw reply. onBefore and onAfter set the window title around the call,
     * onError reports a network error, and onResponse decrypts the body and branches on result.
     */
    public class registCallback extends StringCallback {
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
        public void onError(Request request, Exception e) {
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {

            try {

                String temp = AES.decrypt(Constants.key, Constants.iv,response);   //解密
                JSONObject dataJson = new JSONObject(temp);
                String result = dataJson.getString("result");
                // Result 0 shows the server's data text and moves to LoginActivity. Result 2 shows
                // msg and stays on this screen. A decryption or parse failure only logs the error
                // and dismisses the dialog.
                if("0".equals(result)) {

                    Toast.makeText(mContext, dataJson.getString("data"), Toast.LENGTH_SHORT).show();
                    progress_Dialog.dismiss();

                    Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);

                    startActivity(intent);
                    // finish removes this screen, so Back from the login page does not return
                    // here.
                    finish();
                }
                else if("2".equals(result)){
                    Toast.makeText(mContext, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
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


    /**
     * 获取短信验证码
     */
    final void init2() {
        // Follows the same request pattern as editMemberPw, but sends the sendSMS payload from
        // getJSONObject2 and uses MyStringCallback2 as the handler.
        progress_Dialog.show();
        String tem = null;
        try {
            String jsonObj = getJSONObject2();
            tem = "para=" + AES.encrypt(Constants.key,Constants.iv, jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(tem).build().execute(new MyStringCallback2());
    }

    /**
     * Handles the sendSMS reply with the same branching on result as registCallback, except that
     * success starts the countdown instead of navigating away.
     */
    public class MyStringCallback2 extends StringCallback {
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
        public void onError(Request request, Exception e) {
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {

                String temp = AES.decrypt(Constants.key, Constants.iv,response);   //解密
                JSONObject dataJson = new JSONObject(temp);
                String result = dataJson.getString("result");
                if("0".equals(result)) {

                    Toast.makeText(mContext, dataJson.getString("data"), Toast.LENGTH_SHORT).show();
                    // After the dialog is dismissed, the task prepared in the click handler is
                    // scheduled to run its first tick after one second and then once every second.
                    progress_Dialog.dismiss();
                    //开始倒计时
                    timer.schedule(task, 1000, 1000);

                }
                else if("2".equals(result)){
                    Toast.makeText(mContext, dataJson.getString("msg"), Toast.LENGTH_SHORT).show();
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

//文本组装
    public String getJSONObject2() throws JSONException {

        // Builds the sendSMS request with the trimmed phone as the recipient, the locally
        // generated code as datas, and to_do set to "1".
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("action", "sendSMS");  //发送短信
        jsonObj.put("to", modifyUserPhone.getText().toString().trim());
        jsonObj.put("datas",  random_str);
        jsonObj.put("to_do", "1");

        return jsonObj.toString();
    }

    @Override
    protected void onDestroy() {
        // 倒计时随界面结束
        timer.cancel();
        super.onDestroy();
    }

//随机数产生
    public String game(int x)  //x代表产生多少位的验证码
    {
        // Draws x distinct digits by removing each chosen digit from the pool. For x = 4, picking
        // index 3 from "0123456789" appends 3 and leaves the nine-character "012456789", so the
        // next draw is nextInt(9). An x above 10 empties the pool, and nextInt(0) then throws
        // IllegalArgumentException.
        StringBuffer sb=new StringBuffer();
        String str="0123456789";
        // SecureRandom is used through the Random interface, so nextInt(bound) returns a uniform
        // index in [0, bound).
        Random r=new SecureRandom();
        for(int i=0;i<x;i++){
            int num=r.nextInt(str.length());
            sb.append(str.charAt(num));
            str=str.replace((str.charAt(num)+""), "");
        }
        return sb.toString();
    }
}
