/*
 * Lets the user pick up to nine photos, shows them in a single-row grid and uploads them with the
 * stored member id for real-name verification. The submit button acts on style. At 0 it opens the
 * picker with request code 1. onActivityResult then stores the returned paths in horPath_list,
 * sizes the grid to one 180dp column per image and sets style to 1, so the next tap starts
 * SendTask. SendTask shrinks each picture into a new JPEG on external storage and posts them all;
 * a result of "0" returns result code 3 and finishes. The adapter, picker, image pager and upload
 * all read the one horPath_list field, so replacing or clearing it changes what each of them sees.
 */
package app.com.wolaifu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.custom.MyGridView;
import app.com.wolaifu.info.Constants;
import app.com.wolaifu.loveplusplus.demo.image.ImagePagerActivity2;
import app.com.wolaifu.net.Network_connection;
import app.com.wolaifu.utils.FormFile;
import app.com.wolaifu.utils.ImageManager;
import app.com.wolaifu.utils.SelectImageInfo;
import app.com.wolaifu.utils.StaticFactory;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.impl.components.TuAvatarComponent;

/**
 * 实名认证（上传图片）
 */
public class RealNameAuthenticationActivity extends BaseActivity {


	private TextView titleTv;
	TextView titleRight;
	private ImageButton titleLeft;
	Button submit_audit;
	/**
	 * Path of the single file that uploadImg posts as its upload part.
	 */
	String imageUrl = "";
	private ImageManager imageManager;
	int style = 0;//standard is 0,get data is 1
	/**
	 * Pixel width of one grid cell, 180dp times screen density; set in onActivityResult and read
	 * by the adapter to size every cell.
	 */
	int itemWidth1;
	/**
	 * Absolute paths of the chosen images; onActivityResult replaces the object, while the clear
	 * button empties it in place.
	 */
	ArrayList<String> horPath_list;
	MyGridView gridView1;
	TuAvatarComponent component;
	/**
	 * Maximum number of images, kept as a string and parsed with Integer.parseInt wherever a
	 * number is needed.
	 */
	String pic_num = "9";
	/**
	 * Square layout for each thumbnail, itemWidth1 on each side; it is built before the adapter is
	 * attached, so getView always finds it set.
	 */
	private RelativeLayout.LayoutParams param;
	OkHttpClient mOkHttpClient;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1) {//选图回调
			// A null intent leaves the current selection, grid and style as they were.
			if (intent!=null)
			{
				// Replaces the list with the picker's result; the picker was given the current
				// list through the same dataList extra.
				horPath_list =intent.getStringArrayListExtra("dataList");
				int size = horPath_list.size();
				DisplayMetrics dm = new DisplayMetrics();
				// 获取屏幕密度
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				itemWidth1 = (int) (180 * density);
				// Total width that fits every image on one row: three images at density 2 give
				// 3*184*2 + (3-2)*10 = 1114 px.
				int allWidth = (int) (size * (180 + 4) * density) + (size - 2) * 10;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				gridView1.setLayoutParams(params);
				gridView1.setColumnWidth(itemWidth1);
				gridView1.setHorizontalSpacing(10);
				gridView1.setStretchMode(GridView.NO_STRETCH);
				// One column per image keeps every thumbnail on a single row.
				gridView1.setNumColumns(size);
				param = new RelativeLayout.LayoutParams(itemWidth1, itemWidth1);
				myGridViewAdapter = new MyGridViewAdapter();
				gridView1.setAdapter(myGridViewAdapter);
				myGridViewAdapter.notifyDataSetChanged();
				submit_audit.setText("提交审核");
				// Clear becomes visible only after the adapter exists, because its listener calls
				// notifyDataSetChanged on myGridViewAdapter.
				titleRight.setVisibility(View.VISIBLE);
				style = 1;//已选择图片
			}
		}
	}


	@Override
	public void setContentView() {
		setContentView(R.layout.activity_real_name_authentication);
	}

	@Override
	public void findViewById() {
		imageManager = ImageManager.from(this);
		// The list starts empty so the size check in submit's case 0 works before anything has
		// been picked.
		horPath_list =new ArrayList<>();
		mOkHttpClient=new OkHttpClient();
		titleTv = (TextView) findViewById(R.id.title_center);
		titleRight = (TextView) findViewById(R.id.title_right);
		titleLeft = (ImageButton) findViewById(R.id.title_left);
		titleTv.setText("实名认证");
		titleRight.setText("清空");
		titleRight.setVisibility(View.GONE);
		submit_audit = (Button)findViewById(R.id.submit_audit);
		gridView1 = (MyGridView) findViewById(R.id.grid1);
	}

	@Override
	public void setListener() {
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears in place, so the adapter, which reads horPath_list on every call, redraws
				// with no cells.
				horPath_list.clear();
				myGridViewAdapter.notifyDataSetChanged();
				submit_audit.setText("请选择图片(最多9张)");
				// Back to style 0 so the next submit tap opens the picker instead of uploading.
				style =0;
				titleRight.setVisibility(View.GONE);
			}
		});

		submit_audit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (style)
				{
					case 0:
						boolean sdCardExist = getSD();
						if (sdCardExist) {
							// Opens the picker only while fewer than nine paths are held; at nine
							// a toast shows the limit instead.
							if (horPath_list.size()<Integer.parseInt(pic_num))
							{
								Intent intent = new Intent(mContext,PicfilterActivity.class);
								intent.putStringArrayListExtra("dataList", horPath_list);
								SelectImageInfo selectImageInfo = new SelectImageInfo();
								selectImageInfo.setNum(Integer.parseInt(pic_num));//设置可选择图片个数
								selectImageInfo.setTitle_name("选择照片");
								selectImageInfo.setTitle_left_name("");
								selectImageInfo.setTitle_right_name("");
								selectImageInfo.setTitle_bg(R.color.black);
								selectImageInfo.setTitle_img_bg(R.drawable.header_bg);
								selectImageInfo.setTitle_left_bg(R.drawable.ico_back_selector);
								selectImageInfo.setTitle_right_bg(0);
								selectImageInfo.setSend_text_color(R.color.black);
								selectImageInfo.setSend_but_bg(R.drawable.btn_green_selector);
								intent.putExtra("select_image_info",selectImageInfo);
								// Request code 1 is the only code onActivityResult handles.
								startActivityForResult(intent, 1);
							}
							else
							{
								Toast.makeText(mContext, "最多可选"+pic_num+"张图片", Toast.LENGTH_SHORT).show();
							}
						} else
						{
							Toast.makeText(mContext, "sd卡不可用", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						// The dialog stays up until SendTask's onPostExecute, which dismisses it
						// on success and on failure alike.
						progress_Dialog.show();
						Message message = new Message();
						// handler does nothing for what 1, so this message only passes through its
						// switch.
						message.what = 1;
						handler.sendMessage(message);
						new SendTask().execute();
						break;
				}
			}
		});
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the pager at the tapped image, giving it the whole path list and the
				// index.
				Intent intent = new Intent(mContext, ImagePagerActivity2.class);
				intent.putStringArrayListExtra("images", horPath_list);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});
	}
	/**
	 * True only when external storage reports MEDIA_MOUNTED; any other state logs and blocks
	 * picking.
	 */
	final boolean getSD()
	{
		String state = Environment.getExternalStorageState();

		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile",
					"SD card is not avaiable/writeable right now.");
			return false;
		}
		return true;
	}


	@Override
	public String getJSONObject() throws JSONException {
		return null;
	}

	@Override
	public void Jump_intent(Class<?> cls, Bundle bundle) {

	}


	/**
	 * Posts one file, imageUrl, as a PNG part named upload beside member_id, using OkHttp's
	 * enqueue so the call runs off the main thread; the reply goes to myHandler as a what-1
	 * message.
	 */
	public void uploadImg() {
		final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
		OkHttpClient client = new OkHttpClient();
		MultipartBuilder MULTIPART_FORM_DATA = new MultipartBuilder().type(MultipartBuilder.FORM);
		MULTIPART_FORM_DATA.addFormDataPart("member_id",mSharedPreferences.getString("member_id",""));
		MULTIPART_FORM_DATA.addFormDataPart("upload", null, RequestBody.create(MEDIA_TYPE_PNG, new File(imageUrl)));
		RequestBody requestBody = MULTIPART_FORM_DATA.build();
		Request request = new Request.Builder()
				.url(Constants.uploadRealNameFile_url)
				.post(requestBody)
				.build();
		client.newCall(request).enqueue(new Callback() {//发送请求
			@Override
			public void onFailure(Request request, IOException e) {
				System.out.println("request = " + request.urlString());
				System.out.println("e.getLocalizedMessage() = " + e.getLocalizedMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The whole body is read here on OkHttp's thread before being handed over.
				String strings = response.body().string();
				Message message = new Message();
				message.what = 1;
				message.obj = strings;
				myHandler.sendMessage(message);
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so its JSON parsing, toast and
	 * dialog work run there.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String strings = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(strings);
						// The msg text is toasted only for result "0"; the dialog is dismissed
						// either way, including when the body is not valid JSON.
						if ("0".equals(jsonObject.getString("result")))
						{
							Toast.makeText(mContext,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
						}
						progress_Dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						progress_Dialog.dismiss();
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 *异步加载
	 */
	class SendTask extends AsyncTask<Intent, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Intent... params) {
			String result = "";
			try {
				Map<String, String> data = new HashMap<String, String>();
				data.put("member_id",mSharedPreferences.getString("member_id", ""));
				List<FormFile> fileList = new ArrayList<FormFile>();
				// This aliases the activity's list rather than copying it, so the loop sees any
				// change made to horPath_list while it runs.
				List<String> horPath_list_send = horPath_list;
				for (int i = 0;i <horPath_list_send.size();i++){
					// Each original is decoded at reduced size and written as a new JPEG; that new
					// file is sent, not the picked original.
					File file = new File(getFileName(getSmallBitmap(horPath_list_send.get(i))));
					System.out.println("flieName=" + file.getName());
					fileList.add(new FormFile(file.getName(), file, file.getName(), "application/octet-stream"));

				}
				// If anything above throws, result stays "". new JSONObject("") then fails in
				// onPostExecute, which dismisses the dialog and says the upload failed.
				result = Network_connection.postFileList(Constants.uploadRealNameFile_url, data, fileList);
				// URLDecoder.decode affects only this log line; the returned result stays
				// undecoded.
				System.out.println("aaaaaaaaaaaaaaaaaa="+ URLDecoder.decode(result));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only result "0" closes the screen; any other value leaves the selection in place
				// for another try.
				if ("0".equals(jsonObject.getString("result")))
				{
					Toast.makeText(mContext,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RealNameAuthenticationActivity.this,MainViewPager.class);
					// Hands result code 3 back to the activity that started this one before
					// finishing.
					setResult(3, intent);
					finish();
				}
				progress_Dialog.dismiss();
			} catch (JSONException e) {
				// doInBackground gave "": a picture could not be read or the upload failed
				e.printStackTrace();
				progress_Dialog.dismiss();
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_SHORT).show();
			}

		}
	}





	/**
	 * 选择缩略图
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// This first pass fills only outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 800, 600);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// decodeFile gives null for an unreadable file, and getFileName then throws when it calls
		// compress on it.
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Uses the smaller of the two rounded ratios so neither side drops far below its target:
		// 4000x3000 gives ratios 5 and 5, so 5, while 1000x500 gives round(0.83)=1 and
		// round(1.25)=1, so full size.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = (heightRatio < widthRatio ? heightRatio : widthRatio);
		}
		return inSampleSize;
	}

	/**
	 *保存图片
	 */
	public static String getFileName(Bitmap bitmap) {
		FileOutputStream fileOutputStream = null;
		// 创建目录
		new File(Environment.getExternalStorageDirectory() + StaticFactory.IMAGE_PATH).mkdirs();
		String fileName = Environment.getExternalStorageDirectory() + StaticFactory.IMAGE_PATH + getPhotoFileName();
		try {
			fileOutputStream = new FileOutputStream(fileName);
			// Written as JPEG at quality 50; the finally block flushes and closes the stream
			// whether or not this succeeded.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
			return fileName;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached only after FileNotFoundException, so the caller still gets the path even though
		// nothing was written there.
		return fileName;
	}

	@SuppressLint("SimpleDateFormat")
	private static String getPhotoFileName() {
		// random runs from 1 to 100000; long plus int is added as numbers before the join, so
		// 1000000000000 + 42 gives 1000000000042.jpg.
		int random = (int) (Math.random() * 100000 + 1);
		return System.currentTimeMillis()+random+".jpg";
	}


	/**
	 * 适配器
	 */
	MyGridViewAdapter myGridViewAdapter;
	/**
	 * Reads horPath_list on each call instead of keeping its own copy, so replacing or clearing
	 * the list needs only notifyDataSetChanged.
	 */
	class MyGridViewAdapter extends BaseAdapter {

		/**
		 * Holder of the cell being bound, reassigned at the start of every getView call.
		 */
		private ViewHoledr holedr = null;

		@Override
		public int getCount() {
			return horPath_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A new cell gets its square sizes once and stores its holder in the tag; a recycled
			// cell takes the holder back from the tag.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.pic_filter_grid_item, null);
				holedr = new ViewHoledr();
				holedr.iv1 = (ImageView) convertView.findViewById(R.id.pic_filter_grid_item_imageView);
				holedr.iv1.setLayoutParams(param);
				RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.itemlayout);
				AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(itemWidth1, itemWidth1);
				layout.setLayoutParams(lParams);
				convertView.setTag(holedr);
			}else {
				holedr=(ViewHoledr)convertView.getTag();
			}
			// Guards against a position past the current list size.
			if(position<horPath_list.size()){
				imageManager.displayImage(holedr.iv1,horPath_list.get(position),R.mipmap.ico_category_default, 80, 80) ;
				holedr.iv1.setTag(horPath_list.get(position));
			}
			return convertView;
		}
	}

	/**
	 * Kept in each cell's tag so the thumbnail view is looked up only when the cell is first
	 * inflated.
	 */
	static class ViewHoledr {
		ImageView iv1;
	}

}
