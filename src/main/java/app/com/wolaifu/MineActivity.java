/*
 * Mine page of the main pager. The layout is inflated once and kept; onResume refreshes avatar and
 * nickname from the "data" preferences, and row clicks open the orders, real-name, certification,
 * service or settings screens. The settings row first posts an encrypted getMemberInfo request,
 * whose callback opens SettingActivity, shows a message, or clears the stored login and opens
 * LoginActivity.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.custom.GlideCircleTransform;
import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页
 */
public class MineActivity extends BaseFragment implements View.OnClickListener {
    private LinearLayout linear_layout;
    private ImageView mineHeadImg;
    private TextView mineNick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same caching as the business page: views and listeners are bound only on first inflate,
        // and the view is detached from any old parent before being returned.
        if (linear_layout == null) {
            linear_layout = (LinearLayout) inflater.inflate(R.layout.fragment_mine, container, false);
            mineHeadImg = (ImageView) linear_layout.findViewById(R.id.mine_head_img);
            mineNick = (TextView) linear_layout.findViewById(R.id.mine_nick);
            linear_layout.findViewById(R.id.my_order_tv).setOnClickListener(this);
            linear_layout.findViewById(R.id.real_name_tv).setOnClickListener(this);
            linear_layout.findViewById(R.id.certification_tv).setOnClickListener(this);
            linear_layout.findViewById(R.id.service_tv).setOnClickListener(this);
            linear_layout.findViewById(R.id.setting_tv).setOnClickListener(this);
        }
        ViewGroup parent = (ViewGroup) linear_layout.getParent();
        if (parent != null) {
            parent.removeView(linear_layout);
        }
        return linear_layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 头像、昵称可能在别的界面改过
        Glide.with(mContext).load(mSharedPreferences.getString("member_img", "")).transform(new GlideCircleTransform(mContext)).into(mineHeadImg);
        // Both values fall back to an empty string when no member is stored, as after the logout
        // below.
        mineNick.setText(mSharedPreferences.getString("member_nick", ""));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.my_order_tv:
                Intent orders = new Intent(getActivity(), OrderManagerActivity.class);
                // page_from "1" marks the orders screen as opened from here; the payment-success
                // screen passes "0".
                orders.putExtra("page_from", "1");
                startActivity(orders);
                break;
            case R.id.real_name_tv:
                startActivity(new Intent(getActivity(), RealNameAuthenticationActivity.class));
                break;
            case R.id.certification_tv:
                Intent certification = new Intent(getActivity(), CertificationProcessWapActivity.class);
                // The certification page is the shared wap screen, pointed at certification_url
                // through the "wap_url" extra.
                certification.putExtra("wap_url", Constants.certification_url);
                startActivity(certification);
                break;
            case R.id.service_tv:
                startActivity(new Intent(getActivity(), ServiceByListActivity.class));
                break;
            case R.id.setting_tv:
                // 是否已设支付密码以服务器为准
                progress_Dialog.show();
                getMemberInfo();
                break;
        }
    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "getMemberInfo");
        jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        // Uses the static getIMEI with the shared fragment context, since a fragment has no
        // instance version.
        jsonObject.put("member_mac", BaseActivity.getIMEI(mContext));
        return jsonObject.toString();
    }

    final void getMemberInfo() {
        String para = null;
        try {
            para = "para=" + AES.encrypt(Constants.key, Constants.iv, getJSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(para).build().execute(new getMemberInfoCallback());
    }

    public class getMemberInfoCallback extends StringCallback {
        @Override
        public void onError(Request request, Exception e) {
            // Network failure closes the dialog opened in onClick and shows network_error.
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(AES.decrypt(Constants.key, Constants.iv, response));
                String result = json.getString("result");
                // Result "0" opens settings, "2" shows msg, "5" shows msg and logs out; any other
                // code only dismisses the dialog.
                if ("0".equals(result)) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    // is_set_pay_pw is passed on as a string; getString throws if data or the
                    // field is absent, and the catch then only dismisses the dialog.
                    intent.putExtra("is_set_pay_pw", json.getJSONObject("data").getString("is_set_pay_pw"));
                    startActivity(intent);
                } else if ("2".equals(result)) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } else if ("5".equals(result)) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Logout sets every stored member field and is_login to an empty string rather
                    // than removing them, which matches readers that default to an empty string;
                    // each put is committed separately.
                    SharedPreferences.Editor shared_editor = mSharedPreferences.edit();
                    shared_editor.putString("member_id", "").commit();
                    shared_editor.putString("member_img", "").commit();
                    shared_editor.putString("member_nick", "").commit();
                    shared_editor.putString("member_phone", "").commit();
                    shared_editor.putString("member_real_name", "").commit();
                    shared_editor.putString("major", "").commit();
                    shared_editor.putString("college", "").commit();
                    shared_editor.putString("member_type", "").commit();
                    shared_editor.putString("is_login", "").commit();
                    // Replaces the push alias with an empty string for the logged-out device.
                    JPushInterface.setAlias(mContext, "", null);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                // Runs after every result code; the catch also dismisses the dialog on decrypt or
                // parse failures.
                progress_Dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                progress_Dialog.dismiss();
            }
        }
    }
}
