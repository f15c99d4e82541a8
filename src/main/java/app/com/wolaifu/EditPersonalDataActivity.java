/*
 * Lets the user change one profile field, chosen by the int "requestCode" extra, and shows the
 * field's current value (the "data" extra) as a hint. Tapping the right title button with
 * non-empty text runs three steps in turn. getJSONObject builds a request whose action and field
 * depend on requestCode. editUserData AES-encrypts it into a "para=" body and posts it.
 * editUserDataCallback decrypts the reply, and on result "0" writes the same trimmed text to the
 * preference key that matches requestCode, sets result code 4 and closes. Both callback methods
 * dismiss the progress dialog shown before posting.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料编辑
 */
public class EditPersonalDataActivity extends BaseActivity {

    /**
     * Title bar views; the right one acts as the submit button.
     */
    private TextView titleTv, titleRight;
    private ImageButton titleLeft;
    /**
     * Single input field; its trimmed text is read again when the reply arrives rather than
     * captured at send time.
     */
    EditText editUserData;
    /**
     * Selects which field is edited; values 1 to 12 are handled, and any other value makes
     * getJSONObject return "{}".
     */
    int requestCode;
    /**
     * Current value passed in by the launcher; used only as the hint.
     */
    private String data;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_edit_data);
    }

    @Override
    public void findViewById() {
        titleTv = (TextView) findViewById(R.id.title_center);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleLeft = (ImageButton) findViewById(R.id.title_left);

        titleTv.setText("修改个人信息");
        titleRight.setText("完成");

        editUserData = (EditText) findViewById(R.id.edit_user_data);

        // getExtras() must be non-null, so the launching Intent has to carry both extras or this
        // throws.
        data = getIntent().getExtras().getString("data");
        requestCode = getIntent().getExtras().getInt("requestCode");

        // Set as hint, not text, so the field starts empty.
        editUserData.setHint(data);
    }

    @Override
    public void setListener() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        /**
         * 发送提交数据
         */
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未输入内容时直接返回
                if ("".equals(editUserData.getText().toString().trim())) {
                    onBackPressed();
                } else {
                    // Shown before the asynchronous post; the callback is responsible for
                    // dismissing it.
                    progress_Dialog.show();
                    editUserData();

                }
            }
        });
    }

    @Override
    public void Jump_intent(Class<?> cls, Bundle bundle) {

    }

    @Override
    public String getJSONObject() throws JSONException {
        // The request is built from the current requestCode.
        JSONObject jsonObject = new JSONObject();
        // 1 to 3 use dedicated actions for real name, major and college. 4 to 12 share
        // "editMemberInfo" with do_type equal to requestCode minus 3, so requestCode 7 sends
        // do_type "4".
        if (requestCode == 1) {
            jsonObject.put("action", "editMemberRealName");
            jsonObject.put("member_real_name", editUserData.getText().toString().trim());
            // member_id comes from shared preferences and falls back to an empty string when it is
            // absent.
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 3) {
            jsonObject.put("action", "editMemberCollege");
            jsonObject.put("college", editUserData.getText().toString().trim());
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 2) {
            jsonObject.put("action", "editMemberMajor");
            jsonObject.put("majore", editUserData.getText().toString().trim());
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 4) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "1");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 4) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "1");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 5) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "2");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 6) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "3");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 7) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "4");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 8) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "5");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 9) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "6");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 10) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "7");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 11) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "8");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        } else if (requestCode == 12) {
            jsonObject.put("action", "editMemberInfo");
            jsonObject.put("info", editUserData.getText().toString().trim());
            jsonObject.put("do_type", "9");
            jsonObject.put("member_id", mSharedPreferences.getString("member_id", ""));
        }
        // Serialized JSON string; editUserData encrypts this exact text.
        return jsonObject.toString();
    }

    /**
     * 修改基本资料
     */
    final void editUserData() {
        // 加密请求数据
        String F_data = null;
        // Any JSON or encryption exception is only printed, and the post below still runs.
        try {
            String jsonObject = getJSONObject();
            // The encrypted JSON follows a "para=" prefix. It is sent as a string body with
            // Constants.jsonReq as media type, using Constants.key and Constants.iv.
            F_data = "para=" + AES.encrypt(Constants.key, Constants.iv, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asynchronous; the result arrives in editUserDataCallback.
        OkHttpUtils.postString()
                .mediaType(Constants.jsonReq)
                .url(Constants.new_url)
                .content(F_data)
                .build()
                .execute(new editUserDataCallback());
    }

    /**
     * Handles the reply on the activity's behalf and reads requestCode and editUserData from the
     * enclosing instance.
     */
    public class editUserDataCallback extends StringCallback {
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter() {
            super.onAfter();
        }

        @Override
        public void onError(Request call, Exception e) {
            // A network failure dismisses the dialog and shows a toast, keeping the screen open so
            // the user can retry.
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            // The reply is encrypted with the same key and iv and must decrypt to a JSON object
            // that has a "result" field.
            try {
                //对数据进行解密
                String des_data = AES.decrypt(Constants.key, Constants.iv, response);
                //处理数据
                JSONObject object = new JSONObject(des_data);

                // "0" means success, and the server's "data" string is shown as the message.
                if ("0".equals(object.getString("result"))) {
                    Toast.makeText(mContext, object.getString("data"),
                            Toast.LENGTH_SHORT).show();
                    //返回结果
                    Intent intent = new Intent(EditPersonalDataActivity.this, PersonalDataActivity.class);
                    // 将数据保存到SHARE中
                    if (requestCode == 1) {
                        // The preference keys differ from the request keys: 4 to 12 map to dorm
                        // address, father, mother, instructor and roommate name and phone in
                        // pairs, so 6 saves "father_phone".
                        shared_editor.putString("member_real_name", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 2) {
                        shared_editor.putString("major", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 3) {
                        shared_editor.putString("college", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 4) {
                        shared_editor.putString("dorm_addr", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 5) {
                        shared_editor.putString("father_name", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 6) {
                        shared_editor.putString("father_phone", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 7) {
                        shared_editor.putString("mother_name", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 8) {
                        shared_editor.putString("mother_phone", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 9) {
                        shared_editor.putString("instructor_name", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 10) {
                        shared_editor.putString("instructor_phone", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 11) {
                        shared_editor.putString("roommate_name", editUserData.getText().toString().trim()).commit();
                    } else if (requestCode == 12) {
                        shared_editor.putString("roommate_phone", editUserData.getText().toString().trim()).commit();
                    }

                    // The intent carries no extras, so the new value is passed on only through the
                    // preferences written above.
                    setResult(4, intent);
                    finish();

                } else if ("2".equals(object.getString("result"))) {
                    // Result "2" shows the server's "msg" and keeps the screen open. Other result
                    // values show nothing, and the dialog is only dismissed.
                    Toast.makeText(mContext, object.getString("msg"),
                            Toast.LENGTH_SHORT).show();
                }
                // Runs after either branch, including success after finish().
                progress_Dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();

                // A decryption or parse failure dismisses the dialog without telling the user.
                progress_Dialog.dismiss();
            }
        }
    }
}
