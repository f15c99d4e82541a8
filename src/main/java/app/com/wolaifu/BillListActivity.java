package app.com.wolaifu;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import app.com.wolaifu.info.Constants;

import org.json.JSONException;

/**
 * 我的账单（推送通知打开）
 */
public class BillListActivity extends BaseActivity {
    public ImageButton leftBtn;
    public TextView title_tv;
    public TextView titleRight;
    public WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress_Dialog.show();
        webview(Constants.bill_url + mSharedPreferences.getString("member_id", ""));
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bill_wap);
    }

    @Override
    public void findViewById() {
        leftBtn = (ImageButton) findViewById(R.id.title_left);
        titleRight = (TextView) findViewById(R.id.title_right);
        title_tv = (TextView) findViewById(R.id.title_center);
        title_tv.setText("我的账单");
        titleRight.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.wv);
    }

    public WebView webview(String url) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progress_Dialog.isShowing()) {
                    progress_Dialog.dismiss();
                }
            }
        });
        mWebView.loadUrl(url);
        return mWebView;
    }

    @Override
    public void Jump_intent(Class<?> clazz, Bundle bundle) {
    }

    @Override
    public void setListener() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }
}
