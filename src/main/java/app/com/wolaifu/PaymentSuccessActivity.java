/*
 * Shows a placed order: the exchange QR image and code, goods and business details, and an order
 * state. initView binds the views, showOrder fills them from a Bundle of strings, and findViewById
 * uses the intent extras as that Bundle; OrderDetailActivity reuses initView and showOrder with
 * fetched data.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONException;

/**
 * 支付成功页，显示兑换码和订单信息
 */
public class PaymentSuccessActivity extends BaseActivity {
    /**
     * Package-private so OrderDetailActivity can set orderState and hide toOrderBtn.
     */
    ImageButton titleLeft;
    TextView titleTv, orderState;
    ImageView exchangeQRcode, goodsImg;
    TextView exchangeCode, goodsName, goodsPrice, businessName, businessAddr, businessPhone, businessDistance;
    Button toOrderBtn;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_payment_success);
    }

    @Override
    public void findViewById() {
        initView();
        titleTv.setText("支付成功");
        orderState.setText("待消费");
        // The state here is the pending text; the extras must hold the same keys showOrder reads.
        showOrder(getIntent().getExtras());
    }

    /**
     * Split from findViewById so subclasses can bind views without displaying the extras.
     */
    final void initView() {
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleTv = (TextView) findViewById(R.id.title_center);
        orderState = (TextView) findViewById(R.id.order_state);
        exchangeQRcode = (ImageView) findViewById(R.id.exchange_qrcode);
        exchangeCode = (TextView) findViewById(R.id.exchange_code);
        goodsImg = (ImageView) findViewById(R.id.goods_img);
        goodsName = (TextView) findViewById(R.id.goods_name);
        goodsPrice = (TextView) findViewById(R.id.goods_price);
        businessName = (TextView) findViewById(R.id.business_name);
        businessAddr = (TextView) findViewById(R.id.business_addr);
        businessPhone = (TextView) findViewById(R.id.business_phone);
        businessDistance = (TextView) findViewById(R.id.business_distance);
        toOrderBtn = (Button) findViewById(R.id.to_order_btn);
    }

    /**
     * Bundle.getString returns null for a missing key, and string concatenation turns it into
     * text, so a missing exchange_code shows the label followed by "null".
     */
    final void showOrder(Bundle order) {
        Glide.with(mContext).load(order.getString("exchange_QRcode")).into(exchangeQRcode);
        Glide.with(mContext).load(order.getString("goods_img")).into(goodsImg);
        exchangeCode.setText("兑换码：" + order.getString("exchange_code"));
        goodsName.setText(order.getString("goods_name"));
        // Price and labelled fields are shown as a prefix plus the raw string, e.g. goods_price
        // "9.9" becomes "￥9.9".
        goodsPrice.setText("￥" + order.getString("goods_price"));
        businessName.setText("商家：" + order.getString("business_name"));
        businessAddr.setText("地址：" + order.getString("business_addr"));
        businessPhone.setText("电话：" + order.getString("business_phone"));
        businessDistance.setText("距离：" + order.getString("business_distance"));
    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toOrderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentSuccessActivity.this, OrderManagerActivity.class);
                // page_from "0" marks the orders screen as opened after payment; finish drops this
                // screen so back does not return to it.
                intent.putExtra("page_from", "0");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void Jump_intent(Class<?> cls, Bundle bundle) {

    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }
}
