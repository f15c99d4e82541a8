/*
 * Order detail screen built on the payment-success layout. Instead of reading the order from
 * extras, it takes only order_id, posts an encrypted getOrderDetail request, copies the returned
 * fields into a Bundle and hands it to the inherited showOrder, also setting the consumed or
 * pending state.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页，与支付成功页同一布局
 */
public class OrderDetailActivity extends PaymentSuccessActivity {
    String order_id;

    @Override
    public void findViewById() {
        order_id = getIntent().getExtras().getString("order_id");
        // Calls initView rather than super.findViewById, because the parent version would display
        // the extras, which here carry only order_id.
        initView();
        titleTv.setText("订单详情");
        // The inherited button that opens the order list is hidden; setListener still attaches its
        // handler.
        toOrderBtn.setVisibility(View.GONE);
        progress_Dialog.show();
        getOrderDetail();
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "getOrderDetail");
        jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        jsonObject.put("order_id", order_id);
        // Device id from BaseActivity's fallback chain, plus the stored location, which is omitted
        // when null.
        jsonObject.put("member_mac", getIMEI());
        jsonObject.put("longitude", longitude);
        jsonObject.put("latitude", latitude);
        return jsonObject.toString();
    }

    final void getOrderDetail() {
        String para = null;
        try {
            para = "para=" + AES.encrypt(Constants.key, Constants.iv, getJSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(para).build().execute(new getOrderDetailCallback());
    }

    public class getOrderDetailCallback extends StringCallback {
        @Override
        public void onError(Request request, Exception e) {
            // Network failure closes the dialog and shows network_error.
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(AES.decrypt(Constants.key, Constants.iv, response));
                String result = json.getString("result");
                if ("0".equals(result)) {
                    JSONObject data = json.getJSONObject("data");
                    Bundle order = new Bundle();
                    // Every key of data is copied as a string (getString converts numbers), so
                    // showOrder reads the same keys that the payment-success extras use.
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        order.putString(key, data.getString(key));
                    }
                    // order_state "1" shows consumed; any other value, or a missing key (the
                    // Bundle returns null), shows pending.
                    orderState.setText("1".equals(order.getString("order_state")) ? "已消费" : "待消费");
                    showOrder(order);
                } else if ("2".equals(result)) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } else if ("5".equals(result)) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    shared_editor.putString("member_id", "").commit();
                    shared_editor.putString("member_img", "").commit();
                    shared_editor.putString("member_nick", "").commit();
                    shared_editor.putString("member_phone", "").commit();
                    shared_editor.putString("member_real_name", "").commit();
                    shared_editor.putString("major", "").commit();
                    shared_editor.putString("college", "").commit();
                    shared_editor.putString("member_type", "").commit();
                    shared_editor.putString("is_login", "").commit();
                    JPushInterface.setAlias(OrderDetailActivity.this, "", null);
                    startActivity(new Intent(OrderDetailActivity.this, LoginActivity.class));
                }
                // Dismissed for every result code; the catch covers decrypt, parse and
                // missing-field failures.
                progress_Dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                progress_Dialog.dismiss();
            }
        }
    }
}
