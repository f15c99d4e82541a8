/*
 * Shows the signed-in member's profile fields from shared preferences, opens an editor screen for
 * each editable field, and lets the member pick, crop and upload a new avatar. Tapping a field row
 * starts EditPersonalDataActivity with a request code from 1 to 12 and the field's current text.
 * When the editor returns result code 4, every editable field is reloaded from preferences. The
 * avatar path runs from a TuSdk avatar component into uploadImg, which posts the image, then sends
 * an encrypted editMemberImg request whose callback stores the new image URL, redraws it and
 * broadcasts a refresh action. Leaving by the title button or the back key returns result code 2.
 */
package app.com.wolaifu;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.custom.GlideCircleTransform;
import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuAvatarComponent;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv, titleRight, userRealName, userCollege, userMajor, userAccountNumber, dormAddr,
            fatherName, fatherPhone, motherName, motherPhone, instructorName, instructorPhone,
            roommateName,roommatePhone;
    private ImageButton titleLeft;
    private ImageView userImg;
    private RelativeLayout userRealNameLay, userMajorLay, userCollegeLay, userImgLay, dormAddrLay,
            fatherNameLay, fatherPhoneLay, motherNameLay, motherPhoneLay, instructorNameLay,
            instructorPhoneLay, roommateNameLay, roommatePhoneLay;

    /**
     * Kept as a field so the options calls that follow its creation in onClick can reach it; it is
     * replaced on every avatar-row tap.
     */
    TuAvatarComponent component ;

    /**
     * Created in findViewById and used only by uploadImg for the multipart upload; the follow-up
     * profile request goes through OkHttpUtils instead.
     */
    OkHttpClient mOkHttpClient;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor changes nothing on screen, so the labels keep their current text.
        if(resultCode!=RESULT_CANCELED){
            switch (resultCode) {
                case 4:
                    // Each read defaults to "", so a key the editor never wrote leaves its label
                    // blank rather than failing. userAccountNumber is not reloaded here because no
                    // row opens an editor for it.
                    userRealName.setText(mSharedPreferences.getString("member_real_name",""));
                    userCollege.setText(mSharedPreferences.getString("college",""));
                    userMajor.setText(mSharedPreferences.getString("major",""));
                    dormAddr.setText(mSharedPreferences.getString("dorm_addr",""));
                    fatherName.setText(mSharedPreferences.getString("father_name",""));
                    fatherPhone.setText(mSharedPreferences.getString("father_phone",""));
                    motherName.setText(mSharedPreferences.getString("mother_name",""));
                    motherPhone.setText(mSharedPreferences.getString("mother_phone",""));
                    instructorName.setText(mSharedPreferences.getString("instructor_name",""));
                    instructorPhone.setText(mSharedPreferences.getString("instructor_phone",""));
                    roommateName.setText(mSharedPreferences.getString("roommate_name",""));
                    roommatePhone.setText(mSharedPreferences.getString("roommate_phone",""));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_personal_data);
    }

    @Override
    public void findViewById() {
        // Besides looking up views, this fills every label and wires the click handlers. It has to
        // run after the layout is set, because each findViewById lookup depends on it.
        mOkHttpClient = new OkHttpClient();
        //标题栏
        titleTv = (TextView) findViewById(R.id.title_center);
        titleRight = (TextView) findViewById(R.id.title_right);
        titleLeft = (ImageButton) findViewById(R.id.title_left);
        titleTv.setText("个人资料");
        // The right-hand title slot is hidden on this screen.
        titleRight.setVisibility(View.GONE);
        //用户头像
        userImg = (ImageView) findViewById(R.id.user_img);
        userRealNameLay = (RelativeLayout) findViewById(R.id.user_real_name_lay);
        userMajorLay = (RelativeLayout) findViewById(R.id.user_major_lay);
        userCollegeLay = (RelativeLayout) findViewById(R.id.user_college_lay);
        userImgLay = (RelativeLayout) findViewById(R.id.user_img_lay);
        dormAddrLay = (RelativeLayout) findViewById(R.id.dorm_addr_lay);
        fatherNameLay = (RelativeLayout) findViewById(R.id.father_name_lay);
        fatherPhoneLay = (RelativeLayout) findViewById(R.id.father_phone_lay);
        motherNameLay = (RelativeLayout)findViewById(R.id.mother_name_lay);
        motherPhoneLay = (RelativeLayout)findViewById(R.id.mother_phone_lay);
        instructorNameLay = (RelativeLayout)findViewById(R.id.instructor_name_lay);
        instructorPhoneLay = (RelativeLayout)findViewById(R.id.instructor_phone_lay);
        roommateNameLay = (RelativeLayout)findViewById(R.id.roommate_name_lay);
        roommatePhoneLay = (RelativeLayout)findViewById(R.id.roommate_phone_lay);

        userRealName = (TextView) findViewById(R.id.user_real_name);
        userCollege = (TextView) findViewById(R.id.user_college);
        userMajor = (TextView) findViewById(R.id.user_department);
        userAccountNumber = (TextView) findViewById(R.id.user_account_number);
        dormAddr =(TextView) findViewById(R.id.dorm_addr);
        fatherName = (TextView) findViewById(R.id.father_name);
        fatherPhone = (TextView) findViewById(R.id.father_phone);
        motherName = (TextView) findViewById(R.id.mother_name);
        motherPhone = (TextView) findViewById(R.id.mother_phone);
        instructorName = (TextView) findViewById(R.id.instructor_name);
        instructorPhone = (TextView) findViewById(R.id.instructor_phone);
        roommateName = (TextView) findViewById(R.id.roommate_name);
        roommatePhone = (TextView) findViewById(R.id.roommate_phone);


        // The account label is filled from member_nick and has no click handler, so it is
        // read-only on this screen.
        userAccountNumber .setText(mSharedPreferences.getString("member_nick",""));
        userRealName.setText(mSharedPreferences.getString("member_real_name",""));
        userCollege.setText(mSharedPreferences.getString("college",""));
        userMajor.setText(mSharedPreferences.getString("major",""));
        dormAddr.setText(mSharedPreferences.getString("dorm_addr",""));
        fatherName.setText(mSharedPreferences.getString("father_name",""));
        fatherPhone.setText(mSharedPreferences.getString("father_phone",""));
        motherName.setText(mSharedPreferences.getString("mother_name",""));
        motherPhone.setText(mSharedPreferences.getString("mother_phone",""));
        instructorName.setText(mSharedPreferences.getString("instructor_name",""));
        instructorPhone.setText(mSharedPreferences.getString("instructor_phone",""));
        roommateName.setText(mSharedPreferences.getString("roommate_name",""));
        roommatePhone.setText(mSharedPreferences.getString("roommate_phone",""));


        // All thirteen rows share this activity's onClick, which tells them apart by view id.
        userRealNameLay.setOnClickListener(this);
        userMajorLay.setOnClickListener(this);
        userCollegeLay.setOnClickListener(this);
        userImgLay.setOnClickListener(this);
        dormAddrLay.setOnClickListener(this);
        fatherNameLay.setOnClickListener(this);
        fatherPhoneLay.setOnClickListener(this);
        motherNameLay.setOnClickListener(this);
        motherPhoneLay.setOnClickListener(this);
        instructorNameLay.setOnClickListener(this);
        instructorPhoneLay.setOnClickListener(this);
        roommateNameLay.setOnClickListener(this);
        roommatePhoneLay.setOnClickListener(this);

         // The same load-and-circle chain runs again in MyEditImgStringCallback after a successful
         // upload, so a new URL in preferences is drawn the same way.
         String memberImg  = mSharedPreferences.getString("member_img", "");
        Glide.with(mContext).load(memberImg)
                .transform(new GlideCircleTransform(mContext))
                .into(userImg);
    }

    @Override
    public void setListener() {
        // The Intent names MainViewPager only as result data. Along with code 2 it is handed back
        // to whichever activity started this one.
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalDataActivity.this,MainViewPager.class);
                setResult(2,intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the same result 2 as the title button and finishes. The method returns
        // false for every key, the back key included.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(this,MainViewPager.class);
            setResult(2,intent);
            finish();
        }
        return false;
    }

    @Override
    public void Jump_intent(Class<?> cls, Bundle bundle) {

    }

    @Override
    public void onClick(View v) {
        // Each field row maps to a fixed code: real name 1, major 2, college 3, dorm 4, father
        // name 5 and phone 6, mother name 7 and phone 8, instructor name 9 and phone 10, roommate
        // name 11 and phone 12. The code goes out both as the "requestCode" extra and as the
        // startActivityForResult code.
        switch (v.getId()) {
            case R.id.user_real_name_lay:
                Intent intent1 = new Intent(PersonalDataActivity.this, EditPersonalDataActivity.class);
                intent1.putExtra("requestCode",1);
                // The editor receives the label's text trimmed of surrounding whitespace. For
                // example, " Li " arrives as "Li".
                intent1.putExtra("data",userRealName.getText().toString().trim());
                startActivityForResult(intent1,1);
                break;
            case R.id.user_major_lay:
                Intent intent2 = new Intent(PersonalDataActivity.this, EditPersonalDataActivity.class);
                intent2.putExtra("data",userMajor.getText().toString().trim());
                intent2.putExtra("requestCode",2);
                startActivityForResult(intent2,2);
                break;
            case R.id.user_college_lay:
                Intent intent3 = new Intent(PersonalDataActivity.this, EditPersonalDataActivity.class);
                intent3.putExtra("data",userCollege.getText().toString().trim());
                intent3.putExtra("requestCode",3);
                startActivityForResult(intent3,3);
                break;
            case R.id.dorm_addr_lay:
                Intent intent4 = new Intent(PersonalDataActivity.this, EditPersonalDataActivity.class);
                intent4.putExtra("data",dormAddr.getText().toString().trim());
                intent4.putExtra("requestCode",4);
                startActivityForResult(intent4,4);
                break;
            case R.id.father_name_lay:
                Intent intent5 = new Intent(PersonalDataActivity.this, EditPersonalDataActivity.class);
                intent5.putExtra("data",fatherName.getText().toString().trim());
                intent5.putExtra("requestCode",5);
                startActivityForResult(intent5,5);
                break;
            case R.id.father_phone_lay:
                Intent intent6 = new Intent(PersonalDataActivity.this, EditPersonalDataActivity.class);
                intent6.putExtra("data",fatherPhone.getText().toString().trim());
                intent6.putExtra("requestCode",6);
                startActivityForResult(intent6,6);
                break;
            case R.id.mother_name_lay:
                Intent intent7 = new Intent(PersonalDataActivity.this,EditPersonalDataActivity.class);
                intent7.putExtra("data",motherName.getText().toString().trim());
                intent7.putExtra("requestCode",7);
                startActivityForResult(intent7,7);
                break;
            case R.id.mother_phone_lay:
                Intent intent8 = new Intent(PersonalDataActivity.this,EditPersonalDataActivity.class);
                intent8.putExtra("data",motherPhone.getText().toString().trim());
                intent8.putExtra("requestCode",8);
                startActivityForResult(intent8,8);
                break;
            case R.id.instructor_name_lay:
                Intent intent9 = new Intent(PersonalDataActivity.this,EditPersonalDataActivity.class);
                intent9.putExtra("data",instructorName.getText().toString().trim());
                intent9.putExtra("requestCode",9);
                startActivityForResult(intent9,9);
                break;
            case R.id.instructor_phone_lay:
                Intent intent10 = new Intent(PersonalDataActivity.this,EditPersonalDataActivity.class);
                intent10.putExtra("data",instructorPhone.getText().toString().trim());
                intent10.putExtra("requestCode",10);
                startActivityForResult(intent10,10);
                break;
            case R.id.roommate_name_lay:
                Intent intent11 = new Intent(PersonalDataActivity.this,EditPersonalDataActivity.class);
                intent11.putExtra("data",roommateName.getText().toString().trim());
                intent11.putExtra("requestCode",11);
                startActivityForResult(intent11,11);
                break;
            case R.id.roommate_phone_lay:
                Intent intent12 = new Intent(PersonalDataActivity.this,EditPersonalDataActivity.class);
                intent12.putExtra("data",roommatePhone.getText().toString().trim());
                intent12.putExtra("requestCode",12);
                startActivityForResult(intent12,12);
                break;
            case R.id.user_img_lay:
                // The avatar component is created with a delegate, then configured and shown
                // below. Image work only starts once the delegate's onComponentFinished fires.
                component= TuSdkGeeV1.avatarCommponent(
                        PersonalDataActivity.this,
                        new TuSdkComponent.TuSdkComponentDelegate() {
                            /**
                             * 当组件被关闭 方法回调
                             */
                            @Override
                            public void onComponentFinished(TuSdkResult result, Error error,
                                                            TuFragment component)
                            {
                                TLog.d("onAvatarComponentReaded: %s | %s", result, error);
                                // The dialog is shown before the upload starts. It is dismissed at
                                // the end of the runnable posted from uploadImg's response
                                // handler, or from its failure handler.
                                progress_Dialog.show();


                                    // The upload name is the current time in milliseconds plus
                                    // ".jpg", so picks made in different milliseconds get
                                    // different names.
                                    String fileName = (new Date().getTime())+".jpg";
                                    // The upload reads the edited image from the path that the
                                    // component reports in its result.
                                    File file = new File(result.imageSqlInfo.path);
                                uploadImg(fileName,file);

                            }

                        });
                // The cropped image is saved to a device album under this name, and not to the
                // temporary folder.
                component.componentOption().editTurnAndCutOption().setSaveToAlbumName("我来付");

                component.componentOption().editTurnAndCutOption().setSaveToAlbum(true);//是否保存至相册
                component.componentOption().editTurnAndCutOption().setSaveToTemp(false);//是否保存至临时文件夹
                // With auto-dismiss on, the component closes itself once the delegate has been
                // called. The chained call works because setAutoDismissWhenCompleted returns the
                // component.
                component.setAutoDismissWhenCompleted(true).showComponent();
                break;
        }
    }


    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }

    /**
     * Builds a multipart form with a single part named member_img, carrying the file as
     * application/octet-stream and fileName in its Content-Disposition. The call is enqueued, so
     * both callbacks run off the UI thread and reach views only through runOnUiThread.
     */
    public void uploadImg(String fileName, File file) {
        MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("application/octet-stream");
        RequestBody fileBody = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, file);
        //构建RequestBody
        RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM).addPart(Headers.of("Content-Disposition"
                , "form-data; name=member_img;filename=" + fileName), fileBody).build();
        Request request = new Request.Builder().url(Constants.uploadFile_url).post(requestBody).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure path dismisses the dialog shown by the avatar delegate and
                        // reports a network error.
                        progress_Dialog.dismiss();
                        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read and AES-decrypted with the shared key and iv on the network
                // thread. Only the resulting text is passed into the UI runnable.
                final String responseStr = response.body().string();
                final String responseText = AES.decrypt(Constants.key, Constants.iv, responseStr);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(responseText);
                            // A result of "0" means the file was stored, and its data field is
                            // passed on as the member_img value of the profile update. A result of
                            // "2" shows the whole response JSON as a toast. Any other value only
                            // dismisses the dialog.
                            if ("0".equals(object.getString("result"))) {
                                progress_Dialog.show();
                                String sendJson = getHeadImgJSONObject(object.getString("data"));
                                String para = AES.encrypt(Constants.key, Constants.iv,
                                        sendJson);
                                // The encrypted JSON goes out as a single form-style "para="
                                // string, posted with the media type in Constants.jsonReq.
                                String paraJSON = "para="+para;
                                OkHttpUtils
                                        .postString()
                                        .mediaType(Constants.jsonReq)
                                        .url(Constants.new_url)
                                        .content(paraJSON)
                                        .build()
                                        .execute(new MyEditImgStringCallback());
                            } else if ("2".equals(object.getString("result"))) {
                                Toast.makeText(PersonalDataActivity.this, object.toString(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after every branch, including right after the follow-up request is
                        // started with the dialog just shown again.
                        progress_Dialog.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Builds the plain-text payload that uploadImg encrypts, for example
     * {"action":"editMemberImg","member_img":"<value from upload data>","member_id":"<stored
     * id>"}. member_id falls back to "" when it is not stored.
     */
    public String getHeadImgJSONObject(String file)
            throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action","editMemberImg");
        object.put("member_img", file);
        object.put("member_id", mSharedPreferences.getString("member_id", ""));
        return object.toString();
    }


    /**
     * Handles the reply to the editMemberImg request. Its callbacks update views, the dialog and
     * preferences directly.
     */
    public class MyEditImgStringCallback extends StringCallback
    {
        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter() {
            super.onAfter();
        }

        @Override
        public void inProgress(float progress) {

        }

        @Override
        public void onError(Request request, Exception e) {
            // A transport error dismisses the dialog and shows the same network-error toast as the
            // upload failure.
            progress_Dialog.dismiss();
            Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(String response) {
            try {
                // The reply is decrypted with the same key and iv used to encrypt the request.
                String decryptText = AES.decrypt(Constants.key, Constants.iv, response);

                JSONObject object = new JSONObject(decryptText);
                String result = object.getString("result");
                if ("0".equals(result)) {
                    // commit writes the new URL synchronously. Because of that, the getString call
                    // just below already reads the updated value when Glide reloads the avatar.
                    shared_editor.putString("member_img", object.getJSONObject("data").getString("member_img")).commit();
                    Toast.makeText(PersonalDataActivity.this, "上传成功", Toast.LENGTH_LONG).show();
                    Glide.with(mContext).load(mSharedPreferences.getString("member_img", ""))
                            .transform(new GlideCircleTransform(mContext))
                            .into(userImg);

                    // The broadcast lets any receiver registered for this action refresh the head
                    // image shown elsewhere.
                    Intent intent = new Intent(Constants.FLUSH_USER_HEAD_IMG_ACTION);
                    sendBroadcast(intent);
                } else if ("2".equals(result)) {
                    Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();

                }
                // Dismisses the dialog for both "0" and "2" results. The catch block dismisses it
                // as well, so a bad reply does not leave it showing.
                progress_Dialog.dismiss();

            }catch (Exception e){
                e.printStackTrace();
                progress_Dialog.dismiss();
            }
        }
    }
}
