/*
 * Displays a web page whose address comes from the "wap_url" intent extra, under a fixed real-name
 * certification heading. init() shows the progress dialog, and webview() configures the WebView,
 * keeps link navigation inside it and loads the page; the dialog closes when a page finishes.
 * Leaving by either the title-bar button or the system back key returns result code 3 to the
 * caller.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;

public class CertificationProcessWapActivity extends BaseActivity {
    public ImageButton leftBtn;
    public TextView title_tv;
    public TextView titleRight;
    public WebView mWebView;
    /**
     * Address from the "wap_url" extra; findViewById() must set it before webview() loads it.
     */
    String wap_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        // Shown before loading so it covers the first page; onPageFinished dismisses it.
        progress_Dialog.show();
        webview("");
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bill_wap);
    }

    @Override
    public void findViewById() {
        bundle = getIntent().getExtras();
        wap_url = bundle.getString("wap_url");
        leftBtn = (ImageButton) findViewById(R.id.title_left);
        titleRight = (TextView) findViewById(R.id.title_right);
        title_tv = (TextView) findViewById(R.id.title_center);
        title_tv.setText("实名认证流程");
        titleRight.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.wv);
    }

    public WebView webview(String url) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true); // 支持页面缩放
        webSettings.setUseWideViewPort(true);// 使用宽视口
        webSettings.setBuiltInZoomControls(true);//设置出现缩放工具
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        mWebView.requestFocus();

        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          // Returning true after loading the URL here keeps
                                          // followed links in this WebView instead of opening
                                          // another app.
                                          view.loadUrl(url);
                                          return true;
                                      }

                                      @Override
                                      public void onPageFinished(WebView view, String url) {
                                          // Guarded so only the first finished page dismisses the
                                          // dialog; later pages find it already closed.
                                          if (progress_Dialog.isShowing()) {
                                              progress_Dialog.dismiss();
                                          }
                                      }
                                  }

        );
        mWebView.loadUrl(wap_url);
        // The background behind the view shows until the page draws.
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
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
                // Routes the title-bar button through onBackPressed() so both ways out set the
                // same result.
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Result code 3, with an intent naming MainViewPager, reaches the activity that started
        // this one for a result; ChangeAddressActivity returns the same code.
        setResult(3, new Intent(this, MainViewPager.class));
        this.finish();
    }

    @Override
    public String getJSONObject() throws JSONException {
        // No request is made from this screen, so there is no JSON body.
        return null;
    }
}
