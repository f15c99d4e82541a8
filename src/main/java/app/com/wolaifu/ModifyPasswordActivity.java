/*
 * Lets a user change the login password after confirming a four-digit SMS code. findViewById draws
 * the code once. The code button's handler builds a countdown task and calls init2, which sends
 * the phone number and the code through getJSONObject2. MyStringCallback2 schedules that task on
 * the shared timer only when the server answers result "0". The confirm handler checks the form,
 * matches the typed code against random_str, then editMemberPw posts getJSONObject's payload, and
 * registCallback closes the screen on success.
 */
package app.com.wolaifu;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.info.Constants;
import app.com.wolaifu.utils.AES;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

	private ImageButton titleLeft;
	private TextView titleRight;
	private TextView titleTv;
	private Button confirmModification;
	EditText modifyUserPhone;
	EditText modifyUserPwd;
	EditText modifyUserPwdSed;
	Button getModifyCodeBtn;
	EditText modifyCode;
	String random_str;
	/**
	 * Countdown seconds, reset to 60 before each new task and decremented by that task on the UI
	 * thread.
	 */
	int recLen = 60;
	String str_phone;
	/**
	 * Single timer for the activity's lifetime; onDestroy cancels it so no tick touches views
	 * after the screen is gone.
	 */
	Timer timer = new Timer();
	/**
	 * Most recent countdown task, replaced on each valid code request and scheduled by
	 * MyStringCallback2.
	 */
	TimerTask task;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_modify_password);
	}

	@Override
	public void findViewById() {
		// Drawn once per screen instance, so every resend from this screen carries the same digits
		// that the confirm check compares against.
		random_str = game(4);
		titleTv = (TextView) findViewById(R.id.title_center);
		titleRight = (TextView) findViewById(R.id.title_right);
		titleLeft = (ImageButton) findViewById(R.id.title_left);
		titleTv.setText("修改密码");
		titleRight.setVisibility(View.GONE);
		confirmModification = (Button) findViewById(R.id.confirm_modification);
		modifyUserPhone = (EditText) findViewById(R.id.modify_user_phone);
		modifyUserPwd = (EditText) findViewById(R.id.modify_user_pwd);
		modifyUserPwdSed = (EditText) findViewById(R.id.modify_user_pwd_sed);
		getModifyCodeBtn = (Button) findViewById(R.id.get_modify_code_btn);
		modifyCode = (EditText) findViewById(R.id.modify_code);
	}

	@Override
	public void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		confirmModification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure, each showing a single
				// toast.
				if ("".equals(modifyUserPhone.getText().toString().trim())) {
					Toast.makeText(ModifyPasswordActivity.this, "请输入您的手机号", Toast.LENGTH_LONG).show();
				} else if ("".equals(modifyUserPwd.getText().toString().trim())) {
					Toast.makeText(ModifyPasswordActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				} else if (modifyUserPwdSed != null && !modifyUserPwdSed.getText().toString().trim().equals(modifyUserPwd.getText().toString().trim())) {
					Toast.makeText(ModifyPasswordActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
				} else if ("".equals(modifyCode.getText().toString()) || !(modifyCode.getText().toString().trim().length() == 4)) {
					Toast.makeText(mContext, "请正确填写验证码", Toast.LENGTH_SHORT).show();
				} else {
					// Matched against the code generated on this device; the typed code is also
					// sent to the server in getJSONObject.
					if (!random_str.equals(modifyCode.getText().toString())) {
						Toast.makeText(mContext, "请正确填写验证码", Toast.LENGTH_SHORT).show();
					} else {
						editMemberPw();
					}
				}
			}
		});
		getModifyCodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A trimmed length of exactly 11 characters is required before any SMS request is
				// made.
				if ("".equals(modifyUserPhone.getText().toString()) || !(modifyUserPhone.getText().toString().trim().length() == 11)) {
					Toast.makeText(mContext, "请正确填写手机号再获取验证码", Toast.LENGTH_SHORT).show();
				} else {
					if (timer != null) {
						if (task != null) {
							// Cancelling the old task stops an earlier countdown from decrementing
							// recLen alongside the new one.
							task.cancel();
						}
						recLen = 60;
						task = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// recLen is decremented before display, so with a
										// one-second period the first tick shows 59 and the tick
										// that reaches -1 comes about 61 seconds after scheduling.
										recLen--;
										getModifyCodeBtn.setBackgroundResource(R.drawable.reg_code_shape_gray);
										getModifyCodeBtn.setText("剩余"+recLen+"s");
										getModifyCodeBtn.setClickable(false);
										// At -1 the task cancels itself and the button is
										// restored, overwriting the "-1s" text set just above.
										if(recLen<0)
										{
                                            task.cancel();
											getModifyCodeBtn.setBackgroundResource(R.drawable.reg_code_shape);
											getModifyCodeBtn.setText("获取验证码");
											getModifyCodeBtn.setClickable(true);
										}
									}
								});
							}
						};
					}
					str_phone = modifyUserPhone.getText().toString().trim();
					init2();

				}
			}
		});

	}
	@Override
	public String getJSONObject() throws JSONException {
		JSONObject object_json = new JSONObject();
		object_json.put("action", "editMemberPw");
		object_json.put("member_pw", modifyUserPwd.getText().toString().trim());
		// member_id is read from preferences; an empty string is sent if none was saved.
		object_json.put("member_id", mSharedPreferences.getString("member_id", ""));
		object_json.put("code", modifyCode.getText().toString().trim());
		return object_json.toString();
	}
	@Override
	public void Jump_intent(Class<?> targetActivity, Bundle bundle) {
	}
	final void editMemberPw(){
		// Only the callback dismisses this dialog, in its error, result "0", result "2" and
		// exception paths.
		progress_Dialog.show();
		String post_data = null;
		try {
			String json_data = getJSONObject();
			// The body is a form-style "para=" prefix followed by the AES ciphertext of the JSON,
			// using the key and IV from Constants.
			post_data = "para=" + AES.encrypt(Constants.key, Constants.iv, json_data);
		}catch (Exception e){
			e.printStackTrace();
		}
		OkHttpUtils
				.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(post_data).build()
				.execute(new registCallback());
	}
	final void init2(){
		progress_Dialog.show();
		String post_data = null;
		try {
			String json_data = getJSONObject2();
			post_data = "para=" + AES.encrypt(Constants.key, Constants.iv, json_data);
		}catch (Exception e){
			e.printStackTrace();
		}
		OkHttpUtils
				.postString().mediaType(Constants.jsonReq).url(Constants.new_url).content(post_data).build()
				.execute(new MyStringCallback2());
	}
	/**
	 * Request body for sending the SMS: the trimmed phone number under "to" and the locally drawn
	 * code under "datas".
	 */
	public String getJSONObject2() throws JSONException {
		JSONObject object_json2 = new JSONObject();
		object_json2.put("action", "sendSMS");
		object_json2.put("to", modifyUserPhone.getText().toString().trim());
		object_json2.put("datas", random_str);
		object_json2.put("to_do", "1");
		return object_json2.toString();
	}

	@Override
	protected void onDestroy() {
		// 倒计时随界面结束
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Builds n distinct digits by drawing without replacement. Each pick removes that digit from
	 * susu; for example, index 3 of "0123456789" appends '3' and leaves "012456789". n above 10
	 * would make nextInt(0) throw. A leading zero is possible, which is why the result stays a
	 * String.
	 */
	public String game(int n)
	{
		StringBuffer str = new StringBuffer();
		String susu = "0123456789" ;

		Random random = new SecureRandom();

		for(int i = 0;i < n;i++)
		{
			int num = random.nextInt(susu.length()) ;
			str.append(susu.charAt(num));
			susu = susu.replace(""+susu.charAt(num), "") ;
		}
		return str.toString() ;
	}
	/**
	 * Handles the password-change reply. Result "0" shows data and finishes the activity, result
	 * "2" shows msg, and any other result leaves the progress dialog showing.
	 */
	public class registCallback extends StringCallback {

		@Override
		public void onBefore(Request request) {
			super.onBefore(request);
			setTitle("loading...");
		}

		@Override
		public void onAfter() {
			super.onAfter();
			setTitle("Sample-okHttp");
		}

		@Override
		public void onError(Request call, Exception e) {
			progress_Dialog.dismiss();
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponse(String json_string) {
			try {
				// The reply is decrypted with the same key and IV as the request; a decrypt or
				// JSON failure lands in the catch, which only dismisses the dialog.
				json_string = AES.decrypt(Constants.key,Constants.iv,json_string);
				JSONObject json_object = new JSONObject(json_string);
				String result = json_object.getString("result");
				if ("0".equals(result)) {
					Toast.makeText(mContext, json_object.getString("data"),
							Toast.LENGTH_SHORT).show();
					progress_Dialog.dismiss();
					finish();
				} else if ("2".equals(result)) {
					Toast.makeText(mContext, json_object.getString("msg")
							, Toast.LENGTH_SHORT).show();
					progress_Dialog.dismiss();
				}

			} catch (Exception e) {
				e.printStackTrace();
				progress_Dialog.dismiss();
			}

		}

		@Override
		public void inProgress(float progress) {
			Log.e(TAG, "inProgress:" + progress);
		}

	}
	/**
	 * Handles the SMS reply; its success branch is the only place the countdown starts.
	 */
	public class MyStringCallback2 extends StringCallback {

		@Override
		public void onBefore(Request request) {
			super.onBefore(request);
			setTitle("loading...");
		}

		@Override
		public void onAfter() {
			super.onAfter();
			setTitle("Sample-okHttp");
		}

		@Override
		public void onError(Request call, Exception e) {
			progress_Dialog.dismiss();
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponse(String json_string) {
			try {
				json_string = AES.decrypt(Constants.key,Constants.iv,json_string);
				JSONObject json_object = new JSONObject(json_string);
				String result = json_object.getString("result");
				if ("0".equals(result)) {
					Toast.makeText(mContext, json_object.getString("data"),
							Toast.LENGTH_SHORT).show();
					progress_Dialog.dismiss();
					// The first tick comes one second after scheduling and then repeats every
					// second, running the task built in the code button's handler.
					timer.schedule(task, 1000, 1000);// 倒数计时
				}else if ("2".equals(result)) {
					Toast.makeText(mContext, json_object.getString("msg")
							, Toast.LENGTH_SHORT).show();
					progress_Dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				progress_Dialog.dismiss();
			}

		}

		@Override
		public void inProgress(float progress) {
			Log.e(TAG, "inProgress:" + progress);
		}

	}
}
