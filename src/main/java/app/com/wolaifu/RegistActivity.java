/*
 * Runs a registration screen that checks a phone number by SMS code before creating an account.
 * findViewById makes a four-digit code once, and the code button sends it with the phone number to
 * the server in an encrypted sendSMS request. The countdown task built there is scheduled only
 * when that request succeeds. The register button checks the form and compares the typed code with
 * the local one, then posts an encrypted memberRegister request. On success it stores the returned
 * profile in shared preferences and opens MainViewPager. Both listeners and both callbacks share
 * random_str, task, timer and recLen.
 */
package app.com.wolaifu;

import android.content.Intent;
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

/**
 * 用户注册页面
 */
public class RegistActivity extends BaseActivity {

	private ImageButton titleLeft;
	private TextView titleRight;
	private Button regOkLogin;
	EditText regUserPhone, regUserPwd;
	EditText regUserPwdSed;
	
	/**
	 * Seconds left on the code button. It is reset to 60 on each code request and lowered once per
	 * timer tick.
	 */
	int recLen = 60;
	/**
	 * One Timer lives as long as the activity. Each code request builds a new task, and onDestroy
	 * cancels the Timer.
	 */
	Timer timer = new Timer();
	TimerTask task;
	String str_phone;
	Button getRegCodeBtn;
	EditText regCode;
	/**
	 * The code made in findViewById. It is sent as the SMS content and later compared with what
	 * the user typed, and it stays the same for every request on this screen.
	 */
	String random_str;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_regist);
	}

	@Override
	public void findViewById() {
		// The code is made here so it exists before any click listener can read it.
		random_str = game(4);//生成四位数字验证码
		titleLeft = (ImageButton) findViewById(R.id.title_left);
		titleRight = (TextView) findViewById(R.id.title_right);
		titleRight.setVisibility(View.GONE);
		regOkLogin = (Button) findViewById(R.id.reg_ok_login);
		regUserPhone = (EditText) findViewById(R.id.reg_user_phone);
		regUserPwd = (EditText) findViewById(R.id.reg_user_pwd);
		regUserPwdSed = (EditText) findViewById(R.id.reg_user_pwd_sed);
		getRegCodeBtn = (Button) findViewById(R.id.get_reg_code_btn);
		regCode = (EditText) findViewById(R.id.reg_code);
		
	}
	

	@Override
	public void setListener() {
		// 后退键
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 提交注册信息，进行注册
		regOkLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("".equals(regUserPhone.getText().toString().trim())) {
					Toast.makeText(RegistActivity.this, "请输入您的手机号", Toast.LENGTH_LONG).show();
					return;
				}else if ("".equals(regUserPwd.getText().toString().trim())) {
					Toast.makeText(RegistActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
					return;
				}else if (regUserPwdSed != null && !regUserPwdSed.getText().toString().trim().equals(regUserPwd.getText().toString().trim())) {
					Toast.makeText(RegistActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					return;
				} else if("".equals(regCode.getText().toString())||regCode.getText().toString().trim().length()!=4){
					Toast.makeText(mContext, "请正确填写验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				// The code is checked only on the device. The server is contacted only when the
				// typed text matches random_str exactly.
				if(random_str.equals(regCode.getText().toString())){
					regist();
				}else{
					Toast.makeText(mContext, "请正确填写验证码", Toast.LENGTH_SHORT).show();	
				}
			}
		});
		//获取验证码按钮监听
		getRegCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the trimmed length of 11 is checked. The characters are not checked to be
				// digits.
				if("".equals(regUserPhone.getText().toString())||regUserPhone.getText().toString().trim().length()!=11){
					Toast.makeText(mContext, "请正确填写手机号再获取验证码", Toast.LENGTH_SHORT).show();
				}else{
					// The old task is cancelled first so that two tasks never lower the shared
					// recLen at once.
					if (timer != null) {
						if (task != null) {
							task.cancel();
						}
						recLen = 60;
						task = new TimerTask() {
							public void run() {
								// TimerTask runs on the Timer's background thread, so changes to
								// the button are posted to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The value drops before it is shown, so the first tick
										// shows 59. The 61st tick takes it to -1, and the same run
										// then restores the button.
										recLen--;
										getRegCodeBtn.setBackgroundResource(R.drawable.reg_code_shape_gray);
										getRegCodeBtn.setText("剩余" + recLen + "s");
										getRegCodeBtn.setClickable(false);
										if (recLen < 0) {
											task.cancel();
											getRegCodeBtn.setBackgroundResource(R.drawable.reg_code_shape);
											getRegCodeBtn.setText("获取验证码");
											getRegCodeBtn.setClickable(true);
										}
									}
								});
							}
						};
					}
				str_phone = regUserPhone.getText().toString().trim();
				// The task is only built here. MyStringCallback2 schedules it when the server
				// answers with result "0".
				init2();	
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// 倒计时随界面结束
		timer.cancel();
		// Cancelling the Timer drops any pending countdown task, so it no longer touches this
		// screen's views.
		super.onDestroy();
	}

	/**
	 * Returns length distinct digits, because each digit drawn is removed from the pool. For
	 * example, drawing index 3 from "0123456789" adds '3' and leaves "012456789". A length above
	 * 10 makes nextInt(0) throw IllegalArgumentException.
	 */
	public String game(int length) {
		Random rd = new SecureRandom();
		StringBuffer sb=new StringBuffer();
		String str="0123456789";
		int index;
		for (int i = 0; i < length; i++) {//产生不重复的数字验证码
			index=rd.nextInt(str.length());
			sb.append(str.charAt(index));
			str=str.replace(""+str.charAt(index), "");
		}
		return sb.toString();
	}

	// 跟服务器交互，发送注册请求
	final void regist() {
		progress_Dialog.show();
		// If building or encrypting the JSON throws, enStr stays null and is still passed as the
		// request content.
		String enStr = null;
		try {
			String jsonStr = getJSONObject();
			String en_jsonStr = AES.encrypt(Constants.key, Constants.iv, jsonStr);
			
			// The body is the text "para=" followed by the AES ciphertext, made with the fixed key
			// and iv from Constants.
			enStr = "para=" + en_jsonStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The call is asynchronous, so registCallback handles the reply and dismisses the dialog.
		OkHttpUtils.postString().mediaType(Constants.jsonReq).url(
				Constants.new_url).content(enStr).build().execute(new registCallback());
	}
	
	//获取验证码时调用
	final void init2(){
		// Uses the same encrypt-and-post steps as regist, but with the sendSMS payload and
		// MyStringCallback2.
		progress_Dialog.show();
		String enStr = null;
		try {
			String jsonStr = getJSONObject2();
			String en_jsonStr = AES.encrypt(Constants.key, Constants.iv, jsonStr);
			
			enStr = "para=" + en_jsonStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		OkHttpUtils.postString().mediaType(Constants.jsonReq).url(
				Constants.new_url).content(enStr).build().execute(new MyStringCallback2());
		
	}

	@Override
	public String getJSONObject() throws JSONException {
		// The phone, password and code are trimmed before sending. member_mac takes the value of
		// getIMEI().
		JSONObject object = new JSONObject();

		object.put("action", "memberRegister");
		object.put("member_phone", regUserPhone.getText().toString().trim());
		object.put("member_pw", regUserPwd.getText().toString().trim());
		object.put("member_mac", getIMEI().trim());
		object.put("code", regCode.getText().toString().trim());
		
		return object.toString();
	}
	
	/**
	 * Sends the target phone number and the code made on the device in "datas".
	 */
	public String getJSONObject2() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action", "sendSMS");
		json.put("to", regUserPhone.getText().toString().trim());
		json.put("datas", random_str);
		json.put("to_do", "0");
		return json.toString();
	}

	/**
	 * Has an empty body, so this activity does nothing when Jump_intent is called.
	 */
	@Override
	public void Jump_intent(Class<?> class1, Bundle bundle) {

	}

	// 注册时用到的回调handler
	public class registCallback extends StringCallback {
		@Override
		public void onBefore(Request request) {
			super.onBefore(request);
			// onBefore and onAfter only change the window title around the request.
			setTitle("loading...");
		}

		@Override
		public void onAfter() {
			super.onAfter();
			setTitle("Sample-okHttp");
		}

		@Override
		public void onError(Request request, Exception e) {
			progress_Dialog.dismiss();
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponse(String response) {
			try {
				// The reply is decrypted with the same key and iv as the request. Any decrypt or
				// JSON error goes to the catch, which only closes the dialog.
				String decrypt = AES.decrypt(Constants.key, Constants.iv, response);
				JSONObject jo = new JSONObject(decrypt);
				String result = jo.getString("result");
				// Each getString throws if its key is missing, which stops the saving partway.
				// Each commit() writes to disk at once.
				if ("0".equals(result)) {// 注册成功，保存用户数据到本地，跳往主页
					shared_editor.putString("member_id", jo.getJSONObject("data").getString("member_id")).commit();
					shared_editor.putString("member_img", jo.getJSONObject("data").getString("member_img")).commit();
					shared_editor.putString("member_nick", jo.getJSONObject("data").getString("member_nick")).commit();
					shared_editor.putString("member_phone", jo.getJSONObject("data").getString("member_phone")).commit();
					shared_editor.putString("member_real_name", jo.getJSONObject("data").getString("member_real_name")).commit();
					shared_editor.putString("major", jo.getJSONObject("data").getString("major")).commit();
					shared_editor.putString("college", jo.getJSONObject("data").getString("college")).commit();
					shared_editor.putString("dorm_addr", jo.getJSONObject("data").getString("dorm_addr")).commit();
					shared_editor.putString("father_name", jo.getJSONObject("data").getString("father_name")).commit();
					shared_editor.putString("father_phone", jo.getJSONObject("data").getString("father_phone")).commit();
					shared_editor.putString("mother_name", jo.getJSONObject("data").getString("mother_name")).commit();
					shared_editor.putString("mother_phone", jo.getJSONObject("data").getString("mother_phone")).commit();
					shared_editor.putString("instructor_name", jo.getJSONObject("data").getString("instructor_name")).commit();
					shared_editor.putString("instructor_phone", jo.getJSONObject("data").getString("instructor_phone")).commit();

					shared_editor.putString("roommate_name", jo.getJSONObject("data").getString("roommate_name")).commit();
					shared_editor.putString("roommate_phone", jo.getJSONObject("data").getString("roommate_phone")).commit();
					shared_editor.putString("member_type", jo.getJSONObject("data").getString("member_type")).commit();
					
					// The login flag is written only after all profile fields are stored.
					shared_editor.putString("is_login", "1").commit();
					Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
					progress_Dialog.dismiss();
					Intent intent = new Intent(RegistActivity.this,MainViewPager.class);
					intent.putExtra("tag", "regist");
					startActivity(intent);
					finish();
				} else if("2".equals(result)){
					Toast.makeText(mContext, jo.getString("msg"),Toast.LENGTH_SHORT).show();
					task.cancel();
					getRegCodeBtn.setBackgroundResource(R.drawable.reg_code_shape);
					getRegCodeBtn.setText("获取验证码");
					getRegCodeBtn.setClickable(true);
					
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
	 * Handles the server's reply to the sendSMS request sent by init2.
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
		public void onError(Request request, Exception e) {
			progress_Dialog.dismiss();
			Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onResponse(String response) {
			try {
				String decrypt = AES.decrypt(Constants.key, Constants.iv, response);
				JSONObject jo = new JSONObject(decrypt);
				String result = jo.getString("result");
				if ("0".equals(result)) {
					Toast.makeText(mContext, jo.getString("data"),Toast.LENGTH_SHORT).show();
					progress_Dialog.dismiss();
					// The countdown starts only after the server reports the SMS as sent. The
					// first tick comes after 1000 ms, and later ticks come every 1000 ms.
					timer.schedule(task, 1000, 1000);
				}else if("2".equals(result)){
					Toast.makeText(mContext, jo.getString("msg"),Toast.LENGTH_SHORT).show();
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
