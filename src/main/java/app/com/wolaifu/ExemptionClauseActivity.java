/*
 * Shows a static disclaimer screen with a back button as its only control. The clause is an inline
 * HTML string rendered into a TextView through Html.fromHtml, and the title's right button is
 * hidden. getJSONObject returns null, and nothing on this screen sends a request.
 */
package app.com.wolaifu;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;

/**
 * 免责条款界面
 */
public class ExemptionClauseActivity extends BaseActivity {
    private TextView titleTv,titleRight;
    private ImageButton titleLeft;

    /**
     * Holds the rendered clause text.
     */
    private TextView exemption_clause_title_tv;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_exemption_clause);
    }

    @Override
    public void findViewById() {
        titleTv = (TextView) findViewById(R.id.title_center);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        exemption_clause_title_tv=(TextView) findViewById(R.id.exemption_clause_title_tv);

        titleTv.setText("免责条款");
        // GONE rather than INVISIBLE, so the hidden button takes no space in the title bar.
        titleRight.setVisibility(View.GONE);
        // Html.fromHtml builds a styled Spanned from the markup. The leading &nbsp; entities give
        // each paragraph its visible indent, and the <br /> and <p> tags produce the line breaks.
        exemption_clause_title_tv.setText(Html.fromHtml("<div style=\"width:100%;word-wrap: break-word;word-break:break-all;text-indent:2em;\">\n" +
                "<p style=\"line-height:25px;margin:0 0 0 0;\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;信用支付<br /></p>\n" +
                "<p style=\"line-height:25px;margin:0 0 0 0;\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;我来付是一款利用信用理念的大学生服务平台，倡导的是学生先消费后支付的理念，用户在后台通过审核后会在平台上消费利用自己的信用购物，购物完成后会去商家线下取货；<br /></p>\n" +
                "<p style=\"line-height:25px;margin:0 0 0 0;\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;若未能依照合同的约定按时支付当月的总价款，那您需要向我来付支付滞纳金额，滞纳金的金额为所有未偿还价款总金额的3%进行日息征收（不满1日按1日计算）。<br /></p>\n" +
                "</div>\n"));
    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void Jump_intent(Class<?> cls, Bundle bundle) {

    }

    @Override
    public String getJSONObject() throws JSONException {
        // Returns null because this screen builds no request body.
        return null;
    }

}
