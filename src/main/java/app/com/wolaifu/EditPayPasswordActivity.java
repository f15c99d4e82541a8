/*
 * Collects a six-digit payment password and places an order for the goods id passed in the
 * "goodsId" extra. When the sixth digit is typed, getJSONObject() builds an addOrder request
 * holding the password, the stored member id, the device IMEI and the stored coordinates.
 * setPayPw() AES-encrypts it with Constants.key and Constants.iv and posts it to
 * Constants.new_url. setPayPwCallback decrypts the reply and branches on its "result" code: "0"
 * opens PaymentSuccessActivity, "5" clears stored member data and opens LoginActivity, and "2"
 * shows the server message. Every callback path dismisses the progress dialog.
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

public class EditPayPasswordActivity extends BaseActivity {

    /**
     * Goods id from the "goodsId" extra, sent as goods_id in the order request.
     */
    String goodsId;
    private GridPasswordView gpvNormal;
    private TextView titleTv;
    private TextView titleRight;
    private ImageButton titleLeft;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_edit_pay_password);
    }

    @Override
    public void findViewById() {

        // getExtras() must be non-null here, so this screen has to be started with an extras
        // bundle.
        goodsId = getIntent().getExtras().getString("goodsId");
        titleTv = (TextView) findViewById(R.id.title_center);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleTv.setText("支付密码");
        titleRight.setVisibility(View.GONE);
        gpvNormal = (GridPasswordView) findViewById(R.id.gpv_normal);
    }

    @Override
    public void Jump_intent(Class<?> clazz, Bundle bundle) {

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
                // The order is sent as soon as the sixth digit arrives. The dialog shown here is
                // dismissed in onResponse or onError.
                if (psw.length() == 6) {
                    progress_Dialog.show();
                    setPayPw();
                }
            }

            // Left empty, so only onTextChanged sends the order. After a reply, clearPassword()
            // drops the length back to 0, so a fresh six-digit entry sends again.
            @Override
            public void onInputFinish(String psw) {

            }
        });
    }


    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "addOrder");
        // Read straight from the view, so it holds the six digits that triggered the send.
        jsonObject.put("pay_pw", gpvNormal.getPassWord().trim());
        jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        // getIMEI() is inherited, and its value goes out under the key member_mac.
        jsonObject.put("member_mac", getIMEI());
        jsonObject.put("goods_id", goodsId);
        // Stored coordinates, such as those saved by ChangeAddressActivity; empty strings go out
        // when the keys are absent.
        jsonObject.put("longitude", mSharedPreferences.getString("longitude", ""));
        jsonObject.put("latitude", mSharedPreferences.getString("latitude", ""));
        return jsonObject.toString();
    }

    /**
     * 提交支付密码下单
     */
    final void setPayPw() {
        String json = null;
        try {
            String data = getJSONObject();
            // The body is the literal "para=" followed by the AES output of the JSON text.
            json = "para=" + AES.encrypt(Constants.key, Constants.iv, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The post runs asynchronously; setPayPwCallback receives either the reply or the failure.
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(json).build().execute(new setPayPwCallback());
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
        public void onError(Request request, Exception e) {
            // Clearing the digits lets the user type the password again and trigger another send.
            gpvNormal.clearPassword();
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                // The reply body is itself AES ciphertext under the same key and IV. A decrypt or
                // JSON failure falls to the catch below, which dismisses the dialog but leaves the
                // digits in the view.
                response = AES.decrypt(Constants.key, Constants.iv, response);
                JSONObject jb = new JSONObject(response);
                String result = jb.getString("result");
                if ("0".equals(result)) {
                    Intent intent = new Intent(EditPayPasswordActivity.this, PaymentSuccessActivity.class);
                    // Each field comes from the "data" object, and a missing key throws
                    // JSONException into the catch. So PaymentSuccessActivity opens only when all
                    // nine fields are present.
                    intent.putExtra("exchange_QRcode", jb.getJSONObject("data").getString("exchange_QRcode"));
                    intent.putExtra("exchange_code", jb.getJSONObject("data").getString("exchange_code"));
                    intent.putExtra("goods_img", jb.getJSONObject("data").getString("goods_img"));
                    intent.putExtra("goods_name", jb.getJSONObject("data").getString("goods_name"));
                    intent.putExtra("goods_price", jb.getJSONObject("data").getString("goods_price"));
                    intent.putExtra("business_name", jb.getJSONObject("data").getString("business_name"));
                    intent.putExtra("business_addr", jb.getJSONObject("data").getString("business_addr"));
                    intent.putExtra("business_distance", jb.getJSONObject("data").getString("business_distance"));
                    intent.putExtra("business_phone", jb.getJSONObject("data").getString("business_phone"));
                    // This activity is not finished, so it stays on the back stack beneath the
                    // success screen.
                    EditPayPasswordActivity.this.startActivity(intent);
                }else if ("5".equals(result)) {
                    Toast.makeText(EditPayPasswordActivity.this, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Result "5" resets the nine stored member fields below, is_login included, to
                    // empty strings and clears the JPush alias before opening LoginActivity.
                    shared_editor.putString("member_id", "").commit();
                    shared_editor.putString("member_img", "").commit();
                    shared_editor.putString("member_nick", "").commit();
                    shared_editor.putString("member_phone", "").commit();
                    shared_editor.putString("member_real_name", "").commit();
                    shared_editor.putString("major", "").commit();
                    shared_editor.putString("college", "").commit();
                    shared_editor.putString("member_type", "").commit();
                    shared_editor.putString("is_login", "").commit();
                    JPushInterface.setAlias(EditPayPasswordActivity.this, "", null);
                    EditPayPasswordActivity.this.startActivity(new Intent(EditPayPasswordActivity.this, LoginActivity.class));
                } else {
                    // Only code "2" shows the server's msg; any other code gives no message.
                    if ("2".equals(result)) {
                        Toast.makeText(mContext, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for every parsed reply, "0" included, so returning to this screen shows an
                // empty password grid.
                gpvNormal.clearPassword();
                progress_Dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                progress_Dialog.dismiss();
            }
        }
    }


}
