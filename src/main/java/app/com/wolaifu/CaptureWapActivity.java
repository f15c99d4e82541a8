/*
 * Reuses CarouselWapActivity's page and only changes the title after the parent's setup.
 */
package app.com.wolaifu;

/**
 * 扫码兑换：商家扫描订单二维码后打开的兑换页（extra "wap_url"）
 */
public class CaptureWapActivity extends CarouselWapActivity {

    @Override
    public void findViewById() {
        super.findViewById();
        title_tv.setText("扫码兑换");
    }
}
