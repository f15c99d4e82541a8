/*
 * Settings screen that shows whether a pay password exists, shows the size of the Glide image
 * cache folder on external storage, and sends taps to the password screens, logout, cache clearing
 * and the exemption clause page. The is_set_pay_pw flag is shared: it is read from the launching
 * intent, switched to "1" in onActivityResult, and read by the pay-password row to pick the create
 * or modify screen. The Cache field holds the formatted cache size; findViewById writes it on the
 * main thread and MyThread rewrites it in the background. setListener uses views that only
 * findViewById assigns, so it has to run after it.
 */
package app.com.wolaifu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.ApplicationClass;
import app.com.wolaifu.utils.DataCleanManager;
import app.com.wolaifu.utils.GetFileSizeUtils;
import app.com.wolaifu.utils.StaticFactory;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;

public class SettingActivity extends BaseActivity {
    private ImageButton titleLeft;
    private TextView titleRight;
    private TextView titleTv;
    private RelativeLayout payPasswordLay;
    private RelativeLayout modifyPasswordLay;
    private RelativeLayout clearCacheLay;
    private RelativeLayout exemption_clause_title_lay;
    private Button exitLogin;
    TextView clearCacheTv;
    String Cache;
    private TextView isSetPayPw;

    /**
     * "0" means no pay password and "1" means one exists; any other value, including null, leaves
     * the badge untouched and makes the pay-password row do nothing.
     */
    String is_set_pay_pw;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is matched whatever the request code was; it hides the "not set" badge and
        // flips the flag, so the next tap on the pay-password row opens the modify screen. A
        // cancelled result changes nothing.
        if (resultCode == RESULT_CANCELED) {
        } else if (resultCode == 1) {
            isSetPayPw.setVisibility(View.GONE);
            is_set_pay_pw = "1";
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void findViewById() {
        // The flag is read before the views so that the badge check at the end of this method can
        // use it.
        is_set_pay_pw = getIntent().getExtras().getString("is_set_pay_pw");
        // The size is measured before any view lookup; if measuring throws, Cache keeps its old
        // value (null on first load) and that is what the label shows.
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myGlideCache/";
            File file = new File(path);
            Cache = GetFileSizeUtils.getInstance().FormetFileSize(GetFileSizeUtils.getInstance().getFileSize(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleTv = (TextView) findViewById(R.id.title_center);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleTv.setText("设置");
        titleRight.setVisibility(View.GONE);
        payPasswordLay = (RelativeLayout) findViewById(R.id.pay_password_lay);
        modifyPasswordLay = (RelativeLayout) findViewById(R.id.modify_password_lay);
        exitLogin = (Button) findViewById(R.id.exit_login);
        clearCacheLay = (RelativeLayout) findViewById(R.id.clear_cache_lay);
        clearCacheTv = (TextView) findViewById(R.id.clear_cache_txt);
        exemption_clause_title_lay = (RelativeLayout) findViewById(R.id.exemption_clause_title_lay);
        isSetPayPw = (TextView) findViewById(R.id.is_set_pay_pw);
        clearCacheTv.setText(Cache);
        // Only "0" makes the badge visible.
        if ("0".equals(is_set_pay_pw)) {
            isSetPayPw.setVisibility(View.VISIBLE);
        } else if ("1".equals(is_set_pay_pw)) {
            isSetPayPw.setVisibility(View.GONE);
        }
    }


    @Override
    public void Jump_intent(Class<?> desti, Bundle bundle) {

    }

    @Override
    public void onBackPressed() {
        Intent intent_back = new Intent(SettingActivity.this, MainViewPager.class);
        SettingActivity.this.setResult(3, intent_back);
        SettingActivity.this.finish();

    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        payPasswordLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" opens the modify screen without waiting for a result, while "0" opens the
                // create screen for a result, which onActivityResult handles.
                if ("1".equals(is_set_pay_pw)) {
                    Intent intent_pay_pasd = new Intent(SettingActivity.this, ModifyPayPasswordActivity.class);
                    startActivity(intent_pay_pasd);
                } else if ("0".equals(is_set_pay_pw)) {
                    Intent intent_pay_pwd = new Intent(SettingActivity.this, PayPasswordActivity.class);
                    startActivityForResult(intent_pay_pwd, 1);
                }
            }
        });
        modifyPasswordLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_modify = new Intent(SettingActivity.this, ModifyPasswordActivity.class);
                startActivity(intent_modify);
            }
        });
        exitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.create();
                builder.setMessage("确定退出登录?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shared_editor.putString("member_id", "").commit();
                        shared_editor.putString("member_img", "").commit();
                        shared_editor.putString("member_nick", "").commit();
                        shared_editor.putString("member_phone", "").commit();
                        shared_editor.putString("member_real_name", "").commit();
                        shared_editor.putString("major", "").commit();
                        shared_editor.putString("college", "").commit();
                        shared_editor.putString("member_type", "").commit();
                        shared_editor.putString("is_login", "").commit();
                        JPushInterface.setAlias(SettingActivity.this, "", null);

                        Intent intentLogiOut = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intentLogiOut);
                        ApplicationClass.getInstance().exit();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
        clearCacheLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is measured before anything is deleted, so the toast reports what is
                // about to be removed, for example "已成功清除缓存 3.2MB"; if measuring throws, it
                // reports "0B".
                String clearedSize = "0B";
                try {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myGlideCache/";
                    File file = new File(path);
                    clearedSize = GetFileSizeUtils.getInstance().FormetFileSize(GetFileSizeUtils.getInstance().getFileSize(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(SettingActivity.this, "已成功清除缓存 " + clearedSize, Toast.LENGTH_LONG).show();
                // Glide clears its memory cache on the main thread and its disk cache on a
                // background thread, which is why disk clearing goes to MyThread.
                Glide.get(mContext).clearMemory();
                new MyThread().start();
                // The label shows "0B" right away, before the background clean has finished; the
                // Cache field is updated only by MyThread.
                clearCacheTv.setText("0B");
            }
        });
        exemption_clause_title_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_ec = new Intent(SettingActivity.this, ExemptionClauseActivity.class);
                startActivity(intent_ec);
            }
        });
    }

    /**
     * Background cleaner; it reads mContext and rewrites the activity's Cache field from a worker
     * thread.
     */
    public class MyThread extends Thread {
        @Override
        public void run() {
            Glide.get(mContext).clearDiskCache();
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myGlideCache/";
            // Three directories are cleaned, but only the Glide folder is measured again to decide
            // whether to loop.
            String[] paths = {StaticFactory.SD_PATH + StaticFactory.IMAGE_PATH, Constants.Icon, path};

            // 清到 0B 为止；哪一遍没清掉任何东西（删不掉或读不出大小）就停
            String before;
            // Trace: if Cache was "2.5MB" and the first pass measures "0B", the loop stops; if it
            // measures "1.1MB", that differs from "2.5MB", so another pass runs; if that pass also
            // measures "1.1MB", it stops.
            do {
                before = Cache;
                DataCleanManager.cleanApplication_no_sharedData(SettingActivity.this, paths);
                try {
                    // The half-second pause comes before re-measuring. An interrupt or a failed
                    // measurement lands in the catch with Cache unchanged, so Cache equals before
                    // and the loop ends.
                    Thread.sleep(500);
                    File file = new File(path);
                    Cache = GetFileSizeUtils.getInstance().FormetFileSize(GetFileSizeUtils.getInstance().getFileSize(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (!"0B".equals(Cache) && !Objects.equals(Cache, before));
        }
    }
}
