/*
 * Shows a web page in a WebView under a title bar; the page address and a starting title come from
 * the launching intent's extras, and the page's own title replaces that title once it arrives.
 * findViewById() reads the extras and wires up the views. init() then shows the progress dialog
 * and calls webview(), which applies the settings, installs the clients and loads wap_url. The
 * dialog is dismissed when a page finishes loading, and the title-bar button just closes the
 * screen.
 */
package app.com.wolaifu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONException;

public class CarouselWapActivity extends BaseActivity {
    public ImageButton leftBtn;
    public TextView title_tv;
    public TextView titleRight;
    public WebView mWebView;
    /**
     * Page address read from the "wap_url" extra in findViewById() and loaded by webview().
     */
    String wap_url;
    /**
     * Title from the "title" extra, shown only until the WebView reports the page's own title.
     */
    String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // webview() reads mWebView, so it runs after findViewById(); it loads wap_url itself.
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        // The WebViewClient's onPageFinished dismisses this dialog once the page has loaded.
        progress_Dialog.show();
        webview("");
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bill_wap);
    }

    @Override
    public void findViewById() {
        // The launching intent must carry an extras bundle; a missing "wap_url" or "title" key
        // just yields null.
        bundle = getIntent().getExtras();
        wap_url = bundle.getString("wap_url");
        title = bundle.getString("title");
        leftBtn = (ImageButton) findViewById(R.id.title_left);
        titleRight = (TextView) findViewById(R.id.title_right);
        title_tv = (TextView) findViewById(R.id.title_center);
        title_tv.setText(title);
        titleRight.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.wv);
        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          // Loading the URL here and returning true keeps followed
                                          // links inside this WebView rather than handing them to
                                          // another app.
                                          view.loadUrl(url);
                                          return true;
                                      }

                                      @Override
                                      public void onPageFinished(WebView view, String url) {
                                          // The check means only the first finished page dismisses
                                          // the dialog; later page loads find it already closed.
                                          if (progress_Dialog.isShowing()) {
                                              progress_Dialog.dismiss();
                                          }
                                      }
                                  }

        );
        // The layout behind the WebView shows through until the page paints.
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
    }

    public WebView webview(String url) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许js自动打开窗口
        webSettings.setSupportZoom(true); // 支持页面缩放
        webSettings.setUseWideViewPort(true);// 使用宽视口
        webSettings.setBuiltInZoomControls(true);//设置出现缩放工具
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);//自适应屏幕
        mWebView.requestFocus();
        // A blank document is loaded first, and the loadUrl call further down then replaces it
        // with wap_url.
        mWebView.loadData("", "text/html", "UTF-8");
        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Overwrites the title from the extras each time the WebView reports a page title.
                title_tv.setText("" + title);
            }
        };
        mWebView.setWebChromeClient(mWebChromeClient);
        // This client replaces the one set in findViewById(). Both keep links in the WebView and
        // close the dialog on the first finished page, so behaviour does not change.
        mWebView.setWebViewClient(new WebViewClient() {
                                      @Override
                                      public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                          view.loadUrl(url);
                                          return true;
                                      }

                                      @Override
                                      public void onPageFinished(WebView view, String url) {
                                          if (progress_Dialog.isShowing()) {
                                              progress_Dialog.dismiss();
                                          }
                                      }
                                  }

        );
        mWebView.loadUrl(wap_url);
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        return mWebView;

    }

    @Override
    public void Jump_intent(Class<?> clazz, Bundle bundle) {

    }

    @Override
    public void setListener() {
        // Finishes without setting a result, so the caller gets no result code from this screen.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public String getJSONObject() throws JSONException {
        // This screen sends no request, so there is no JSON body to build.
        return null;
    }
}
