/*
 * Reuses the parent wap page, first putting a "wap_url" extra of bill_url plus the stored
 * member_id, then retitling.
 */
package app.com.wolaifu;

import app.com.wolaifu.info.Constants;

/**
 * 我的账单（推送通知打开）：登录会员的账单页
 */
public class BillListActivity extends CertificationProcessWapActivity {

    @Override
    public void findViewById() {
        getIntent().putExtra("wap_url", Constants.bill_url + mSharedPreferences.getString("member_id", ""));
        super.findViewById();
        title_tv.setText("我的账单");
    }
}
