/*
 * Goods detail screen: findViewById reads goods_id from the extras, binds views, shows the loading
 * dialog and posts an encrypted getGoodsDetail request with the stored location;
 * getGoodsDetailCallback fills the views and dismisses the dialog on every path. The buy button
 * passes the id on to EditPayPasswordActivity.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页
 */
public class GoodsDetailActivity extends BaseActivity {
    private ImageButton titleLeft;
    private TextView titleTv;
    private ImageView goodsImg;
    private TextView goodsName, goodsPrice, businessName, businessAddr, businessPhone, businessDistance;
    private Button buyBtn;
    String goods_id;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_goods_detail);
    }

    @Override
    public void findViewById() {
        // Requires the activity to be started with extras; a missing goods_id becomes null and put
        // then leaves it out of the request.
        goods_id = getIntent().getExtras().getString("goods_id");
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleTv = (TextView) findViewById(R.id.title_center);
        titleTv.setText("商品详情");
        goodsImg = (ImageView) findViewById(R.id.goods_img);
        goodsName = (TextView) findViewById(R.id.goods_name);
        goodsPrice = (TextView) findViewById(R.id.goods_price);
        businessName = (TextView) findViewById(R.id.business_name);
        businessAddr = (TextView) findViewById(R.id.business_addr);
        businessPhone = (TextView) findViewById(R.id.business_phone);
        businessDistance = (TextView) findViewById(R.id.business_distance);
        buyBtn = (Button) findViewById(R.id.buy_btn);
        // The request starts here, before setListener has run, and the dialog stays up until the
        // callback dismisses it.
        progress_Dialog.show();
        getGoodsDetail();
    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailActivity.this, EditPayPasswordActivity.class);
                // Forwarded under the key "goodsId", not the "goods_id" key read above.
                intent.putExtra("goodsId", goods_id);
                startActivity(intent);
            }
        });
    }

    @Override
    public void Jump_intent(Class<?> cls, Bundle bundle) {

    }

    @Override
    public String getJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "getGoodsDetail");
        jsonObject.put("goods_id", goods_id);
        // Location comes from the "data" preferences through BaseActivity; when absent, both keys
        // are left out of the JSON.
        jsonObject.put("longitude", longitude);
        jsonObject.put("latitude", latitude);
        return jsonObject.toString();
    }

    final void getGoodsDetail() {
        String para = null;
        try {
            para = "para=" + AES.encrypt(Constants.key, Constants.iv, getJSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(para).build().execute(new getGoodsDetailCallback());
    }

    public class getGoodsDetailCallback extends StringCallback {
        @Override
        public void onError(Request request, Exception e) {
            // Network failure dismisses the dialog and shows the network_error string.
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(AES.decrypt(Constants.key, Constants.iv, response));
                String result = json.getString("result");
                // Result "0" fills the views; "2" shows the server's msg; other codes only dismiss
                // the dialog.
                if ("0".equals(result)) {
                    JSONObject data = json.getJSONObject("data");
                    // getString throws if a field is missing; views set before that field stay
                    // filled and the catch dismisses the dialog. Without business_phone, for
                    // example, image, name, price, business name and address appear while phone
                    // and distance keep their layout text.
                    Glide.with(mContext).load(data.getString("goods_img")).into(goodsImg);
                    goodsName.setText(data.getString("goods_name"));
                    // Shown as the currency sign followed by the server string, e.g. "12.50"
                    // becomes "￥12.50".
                    goodsPrice.setText("￥" + data.getString("goods_price"));
                    businessName.setText("商家：" + data.getString("business_name"));
                    businessAddr.setText("地址：" + data.getString("business_addr"));
                    businessPhone.setText("电话：" + data.getString("business_phone"));
                    businessDistance.setText("距离：" + data.getString("business_distance"));
                } else if ("2".equals(result)) {
                    Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                progress_Dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                progress_Dialog.dismiss();
            }
        }
    }
}
