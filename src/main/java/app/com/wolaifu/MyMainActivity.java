/*
 * Runs a portrait screen for composing a post from text and up to nine pictures, shown in a grid.
 * hor_list holds the picture paths and backs the grid adapter. The camera path (request code 2)
 * and the picker activity (request code 1) each feed it through onActivityResult. Camera results
 * become a file path, either from the content resolver or by saving the returned thumbnail, and
 * getBitmap appends that path. The list and the bitmap-to-path map go into the instance state
 * bundle and come back from it; static helpers decode scaled images, write JPEG files and format
 * timestamps.
 */
package app.com.wolaifu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.wolaifu.utils.ImageManager;
import app.com.wolaifu.utils.SelectImageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Every view field is null until onCreate has run findViewById, so the listeners and adapter rely
 * on that call order.
 */
public class MyMainActivity extends Activity {

	private Button leftBtn, rightBtn;
	private TextView title_tv;
	private ImageButton ib_camera;
	private ImageButton ib_insert_pics;
	public static SharedPreferences sharedata;
	private GridView fixedGridView;
	private MyGridViewAdapter myGridViewAdapter;
	/**
	 * Paths of the selected pictures, in display order; the grid's count and images are read from
	 * this field on every getView call.
	 */
	ArrayList<String> hor_list;
	/**
	 * Maps each bitmap decoded by getBitmap to its source path; it is written there and saved with
	 * the instance state.
	 */
	private HashMap<Bitmap, String> map;
	EditText et_mblog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_my_main);
		// findViewById must run before setListener, because setListener registers listeners on the
		// buttons it assigns.
		findViewById();
		setListener();
	}

	/**
	 * 适配器
	 */
	class MyGridViewAdapter extends BaseAdapter {
		/**
		 * Holds whichever holder getView handled last; each row keeps its own holder as the view
		 * tag.
		 */
		private PicfilterActivity.ViewHoledr1 holedr = null;

		@Override
		public int getCount() {
			// Reads the outer field each time, so when onActivityResult replaces the list,
			// notifyDataSetChanged is enough to show it.
			return hor_list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its holder in the tag, so only new rows are inflated
			// and looked up.
			if (convertView == null) {
				// 获取布局
				convertView = View.inflate(MyMainActivity.this,
						R.layout.pic_filter_grid_item, null);
				holedr = new PicfilterActivity.ViewHoledr1();
				holedr.iv1 = (ImageView) convertView
						.findViewById(R.id.pic_filter_grid_item_imageView);
				convertView.setTag(holedr);
			} else {
				holedr = (PicfilterActivity.ViewHoledr1) convertView.getTag();
			}
			// 调用sd卡的图片
			ImageManager.from(MyMainActivity.this).displayImage(holedr.iv1,
					hor_list.get(position), R.drawable.default_avatar, 100, 100);
			// ImageManager loads the file at the row's path into the holder's image view at 100 by
			// 100, with the default avatar as placeholder.
			return convertView;
		}
	}

	public void findViewById() {
		leftBtn = (Button) this.findViewById(R.id.img_title_left_btn);
		rightBtn = (Button) this.findViewById(R.id.img_title_right_btn);
		rightBtn.setText("发表");
		title_tv = (TextView) this.findViewById(R.id.img_title_textview);
		title_tv.setText("新建班级活动");
		// The static field is reassigned each time an instance is created.
		sharedata = getSharedPreferences("data", MODE_PRIVATE);
		et_mblog = (EditText) this.findViewById(R.id.et_mblog);
		ib_camera = (ImageButton) this.findViewById(R.id.ib_camera);
		ib_insert_pics = (ImageButton) this.findViewById(R.id.ib_insert_pics);
		fixedGridView = (GridView) this.findViewById(R.id.insert_pic_gridview);
		// The list, map and adapter are created here, before the listeners can add to them.
		hor_list = new ArrayList<String>();
		map = new HashMap<Bitmap, String>();
		myGridViewAdapter = new MyGridViewAdapter();
		fixedGridView.setAdapter(myGridViewAdapter);
	}

	public void setListener() {

		ib_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getSD()) {
					// The check happens before launch: with 8 paths the camera may still open,
					// with 9 a toast is shown instead.
					if (hor_list.size() < 9) {

						// 获取拍摄的图像
						Intent intent1 = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 跳转到相机
						startActivityForResult(intent1, 2);
					} else {
						Toast.makeText(MyMainActivity.this, "最多可选9张图片", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(MyMainActivity.this, "sd卡不可用", Toast.LENGTH_SHORT).show();

				}
			}
		});

		ib_insert_pics.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (getSD()) {
					// Opens the picker with the current list so that it can show what is already
					// chosen; the result comes back under request code 1.
					if (hor_list.size() < 9) {
						Intent intent = new Intent(MyMainActivity.this,
								PicfilterActivity.class);
						// 传递展示的list
						intent.putStringArrayListExtra("dataList", hor_list);
						SelectImageInfo info = new SelectImageInfo();
						// The picker gets its title strings and resource ids through this
						// Serializable info object passed as an extra.
						info.setNum(8);
						info.setTitle_name("选择照片");
						info.setTitle_left_name("back");
						info.setTitle_right_name("");
						info.setTitle_bg(R.color.select_image_bg);
						info.setTitle_img_bg(R.drawable.img_header_bg);
						info.setTitle_left_bg(R.drawable.btn_common);
						info.setTitle_right_bg(R.drawable.btn_common);

						intent.putExtra("select_image_info", info);
						// 跳转到过滤界面
						startActivityForResult(intent, 1);
					} else {
						Toast.makeText(MyMainActivity.this, "最多可选9张图片", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(MyMainActivity.this, "sd卡不可用", Toast.LENGTH_SHORT).show();
				}
			}
		});

		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as empty, because the text is trimmed before the
				// comparison.
				if ("".equals(et_mblog.getText().toString().trim())) {
					Toast.makeText(MyMainActivity.this, "请填写内容", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});

		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	// 存储时候用
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Both collections are saved under fixed keys that onRestoreInstanceState reads back.
		outState.putSerializable("list", hor_list);
		outState.putSerializable("map", map);
		super.onSaveInstanceState(outState);
	}

	// 再次使用应用时调用
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A null bundle leaves the lists built in findViewById in place.
		if (savedInstanceState != null) {
			hor_list = (ArrayList<String>) savedInstanceState.get("list");
			map = (HashMap<Bitmap, String>) savedInstanceState.get("map");
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Both buttons dismiss the dialog by the id it was created for, and the positive button also
	 * finishes the activity.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("注意").setMessage("是否要真的退出？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyMainActivity.this.dismissDialog(id);
			}
		});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyMainActivity.this.dismissDialog(id);
						MyMainActivity.this.finish();
					}
				});
		return builder.create();
	}

	// 从其他地方返回时调用
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestcode文什么返回什么结果 判断是添加还是拍照
		if (requestCode == 1 && data != null) {
			// The picker's list replaces the whole field rather than being merged, so it must
			// include the earlier choices; a null data intent keeps the old list.
			hor_list = data.getStringArrayListExtra("dataList");
			if (myGridViewAdapter != null) {
				myGridViewAdapter.notifyDataSetChanged();
			}
		}
		// Only camera results check for RESULT_OK; a cancelled capture is ignored.
		if (requestCode == 2 && data != null && resultCode == RESULT_OK) {
			getData(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// hor_list is never null here, because onCreate creates it before the first onResume.
		System.out.println(hor_list.size());
		super.onResume();
	}

	// 调用拍照  实例化Bitmap和地址
	public void getData(Intent data) {
		// A camera that was given no output address returns only a thumbnail in extra "data",
		// with no content URI: that thumbnail is saved as a file and added the same way.
		if (data.getData() == null) {
			// The saved file path is added like any other picture; saveImage returns an empty
			// string when storage is not mounted or the file cannot be opened.
			String thumbPath = saveImage((Bitmap) data.getParcelableExtra("data"));
			if (!thumbPath.equals("")) {
				getBitmap(thumbPath, 80, 80);
				myGridViewAdapter.notifyDataSetChanged();
			}
			return;
		}
		// The cursor's _data column gives the file path; an empty cursor leaves picpath empty, so
		// nothing is added.
		Cursor cursor = getContentResolver().query(data.getData(), null, null,
				null, null);
		String picpath = "";
		if (cursor.moveToFirst()) {
			picpath = cursor.getString(cursor.getColumnIndex("_data"));
		}

		if (!picpath.equals("")) {
			getBitmap(picpath, 80, 80);
			myGridViewAdapter.notifyDataSetChanged();
		}
		cursor.close();
	}

	/**
	 * The name has one-second resolution: two saves in the same second produce the same name, so
	 * the second file replaces the first.
	 */
	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Decodes the file at roughly the requested size and also records it: the path goes into
	 * hor_list and map whatever the decode returns. requestWidth and requestHeight must be
	 * non-zero.
	 */
	private Bitmap getBitmap(String route, int requestWidth, int requestHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(route, options);

		// Integer division picks the larger ratio. For a 3264 by 2448 image at 80 by 80, the
		// ratios are 40 and 30, so inSampleSize is 40.
		int widthScale = options.outWidth / requestWidth;
		int heightScale = options.outHeight / requestHeight;

		options.inSampleSize = widthScale > heightScale ? widthScale
				: heightScale;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(route, options);
		hor_list.add(route);
		map.put(bitmap, route);
		return bitmap;
	}

	/**
	 * Does the same scaled decode as getBitmap but records nothing.
	 */
	private Bitmap getSBitmap(String route, int requestWidth, int requestHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(route, options);

		int widthScale = options.outWidth / requestWidth;
		int heightScale = options.outHeight / requestHeight;

		options.inSampleSize = widthScale > heightScale ? widthScale
				: heightScale;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(route, options);
	}

	/**
	 * Only the mounted state counts as usable; read-only media also returns false.
	 */
	final boolean getSD() {
		String sdState = Environment.getExternalStorageState();
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile", "SD card is not avaiable/writeable right now.");
			return false;
		} else {
			return true;
		}
	}

	// 这个会自动存储图片
	private String saveImage(Bitmap bitmap) {
		// Writes the bitmap at quality 100 to a timestamped JPEG in the image folder and returns
		// its path, or an empty string on failure.
		FileOutputStream stream = null;
		String status = Environment.getExternalStorageState();
		String uri = Environment.getExternalStorageDirectory() + "/RuiZhi/image/"
				+ getPhotoFileName();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/RuiZhi/image/");
				file.mkdirs();// 创建文件夹
				stream = new FileOutputStream(uri);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				uri = "";
			} finally {
				try {
					if (stream != null) {
						stream.flush();
						stream.close();
					}
					// The bitmap is recycled even after a failed write, so callers must not draw
					// it after this call.
					bitmap.recycle();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.v("TestFile", "SD card is not avaiable/writeable right now.");
			return "";
		}
		return uri;
	}

	/**
	 * 获取现在时间
	 * 
	 * @return 返回时间yyyy-MM-dd HH:mm:ss类型的字符串
	 */
	public static String getStringTime() {
		// Builds the string by hand: each field below 10 gets a leading zero. For example, month
		// index 2 with day 5 gives 03 and 05.
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		String strYear = String.valueOf(calendar.get(Calendar.YEAR));
		// Calendar months start at 0, hence the plus one.
		String strMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		String strDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String strHour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		String strMinute = String.valueOf(calendar.get(Calendar.MINUTE));
		String strSecond = String.valueOf(calendar.get(Calendar.SECOND));
		if (calendar.get(Calendar.MONTH) + 1 < 10) {
			strMonth = "0" + strMonth;
		}
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
			strDay = "0" + strDay;
		}
		if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
			strHour = "0" + strHour;
		}
		if (calendar.get(Calendar.MINUTE) < 10) {
			strMinute = "0" + strMinute;
		}
		if (calendar.get(Calendar.SECOND) < 10) {
			strSecond = "0" + strSecond;
		}
		return strYear + "-" + strMonth + "-" + strDay + " " + strHour + ":"
				+ strMinute + ":" + strSecond;
	}

	/**
	 * 根据路径把图片压缩之后再返回
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// The first decode reads only the bounds, so calculateInSampleSize can choose a factor
		// before the real decode.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, 100, 100);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 计算图片需要压缩的比例
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Images within the requested box keep factor 1. For 3264 by 2448 against 100 by 100, the
		// ratios round to 33 and 24, and the smaller, 24, is used.
		if (height > reqHeight || width > reqWidth) {
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			inSampleSize = heightRatio <= widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 把Bitmap变为图片文件
	 */
	public static String getFileName(Bitmap bitmap) {
		// Creates the folder first, then writes at quality 50 under the same naming scheme as
		// saveImage; unlike saveImage it neither checks storage state nor recycles the bitmap.
		FileOutputStream stream = null;
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/RuiZhi/image/");
		file.mkdirs();// 创建文件夹
		String uri = Environment.getExternalStorageDirectory() + "/RuiZhi/image/"
				+ getPhotoFileName();
		try {
			stream = new FileOutputStream(uri);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// An empty string tells the caller that the file could not be opened.
			uri = "";
		} finally {
			try {
				if (stream != null) {
					stream.flush();
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return uri;
	}

	/**
	 * Row holder with one image view; the adapter above uses PicfilterActivity's holder type
	 * instead.
	 */
	static class ViewHoledr {
		ImageView iv1;
	}

}
