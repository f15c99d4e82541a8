/*
 * Lets the user set a six-digit payment password by typing it twice into a GridPasswordView. The
 * change listener stores the first entry in firstEditPsw, clears the grid and asks again; a
 * mismatch resets to the first step, while a match calls setPayPw. setPayPw encrypts the request
 * built by getJSONObject and posts it. setPayPwCallback decrypts the reply: success returns result
 * code 1 to the caller and closes, code "5" blanks the stored member fields and opens the login
 * screen, and code "2" shows the server's message.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import cn.jpush.android.api.JPushInterface;

import com.jungly.gridpasswordview.GridPasswordView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPasswordActivity extends BaseActivity {

    private ImageButton titleLeft;
    private TextView titleTv, titleRight;

    GridPasswordView gpvNormal;
    TextView pay_password_tv;

    /**
     * True while waiting for the first entry, false while waiting for the confirmation.
     */
    boolean isFirst = true;
    /**
     * The first six-digit entry, compared against the confirmation entry.
     */
    String firstEditPsw;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_pay_password);
    }

    @Override
    public void findViewById() {
        titleTv = (TextView) this.findViewById(R.id.title_center);
        titleRight = (TextView) this.findViewById(R.id.title_right);
        titleLeft = (ImageButton) this.findViewById(R.id.title_left);
        titleTv.setText("支付密码");
        titleRight.setVisibility(View.GONE);

        gpvNormal = (GridPasswordView) findViewById(R.id.gpv_normal);
        pay_password_tv = (TextView) findViewById(R.id.pay_password_tv);

    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gpvNormal.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Only a full six-character entry advances; shorter entries fall through both
                // branches and change nothing. For example, entering 123456 stores it and clears
                // the grid; entering 123456 again posts it, while entering 654321 shows the
                // mismatch prompt and restarts from the first step.
                if (isFirst && psw.length() == 6) {
                    firstEditPsw = gpvNormal.getPassWord();
                    gpvNormal.clearPassword();
                    pay_password_tv.setText("请再次输入支付密码");
                    isFirst = false;
                } else if (!isFirst && psw.length() == 6) {
                    if (!firstEditPsw.equals(gpvNormal.getPassWord())) {
                        pay_password_tv.setText("两次输入不一致,请重新输入");
                        isFirst = true;
                        gpvNormal.clearPassword();
                    } else {
                        progress_Dialog.show();
                        setPayPw();
                    }
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });
    }

    @Override
    public void Jump_intent(Class<?> jClass, Bundle savedInstanceState) {
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "SetPayPw");
        // Read from the grid at send time; the grid still holds the confirmed entry because it is
        // not cleared on a match.
        jsonObject.put("pay_pw", gpvNormal.getPassWord().trim());
        jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        // getIMEI comes from BaseActivity and its value is sent under the key "member_mac".
        jsonObject.put("member_mac", this.getIMEI());
        return jsonObject.toString();
    }

    final void setPayPw() {
        String para = null;
        try {
            String jsonObject = getJSONObject();
            // Same envelope as the other requests: the JSON encrypted with the shared key and IV,
            // prefixed with "para=".
            para = "para=" + AES.encrypt(Constants.key, Constants.iv, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(para).build().execute(
                new setPayPwCallback());
    }

    public class setPayPwCallback extends StringCallback {

        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter() {
            super.onAfter();
        }

        @Override
        public void onError(Request arg0, Exception arg1) {
            // The dialog shown before setPayPw is dismissed here when the request fails at the
            // network level.
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                String response_ = AES.decrypt(Constants.key, Constants.iv, response);
                JSONObject jsonObject = new JSONObject(response_);
                String result = jsonObject.getString("result");
                if ("0".equals(result)) {
                    Toast.makeText(mContext, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(PayPasswordActivity.this, SettingActivity.class);
                    // Result code 1 tells the calling activity the password was set; the Intent
                    // names SettingActivity but is only passed as result data.
                    PayPasswordActivity.this.setResult(1, intent);
                    finish();
                } else if ("5".equals(result)) {
                    Toast.makeText(PayPasswordActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Each stored member field, including is_login, is blanked. The push alias is
                    // then reset to empty before the login screen opens; this activity itself is
                    // not finished here.
                    shared_editor.putString("member_id", "").commit();
                    shared_editor.putString("member_img", "").commit();
                    shared_editor.putString("member_nick", "").commit();
                    shared_editor.putString("member_phone", "").commit();
                    shared_editor.putString("member_real_name", "").commit();
                    shared_editor.putString("major", "").commit();
                    shared_editor.putString("college", "").commit();
                    shared_editor.putString("member_type", "").commit();
                    shared_editor.putString("is_login", "").commit();
                    JPushInterface.setAlias(PayPasswordActivity.this, "", null);
                    Intent intent = new Intent(PayPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if ("2".equals(result)) {
                    Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                // Reached for every parsed result code; decryption or JSON errors dismiss the
                // dialog in the catch instead.
                progress_Dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                progress_Dialog.dismiss();
            }
        }
    }

}
