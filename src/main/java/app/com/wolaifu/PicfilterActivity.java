/*
 * Lets the user pick image files from the device's media store, up to a limit, browsing them
 * folder by folder, and returns the chosen paths to the caller. onCreate reads the preselected
 * paths and the SelectImageInfo style and limit from the intent, binds and styles the views, then
 * starts a thread that queries MediaStore and groups every image path by its parent directory.
 * When grouping ends the thread posts message 1, and the handler installs a two-page pager: page 0
 * lists folders, and page 1 shows a grid of the tapped folder's images. The chosen paths live in
 * the static selectedDataList, mirrored by thumbnails in a horizontal strip keyed by path in
 * hashMap, and removePath keeps the list, the strip and the "n/limit" counter in step. Most state
 * is static so the nested fragment and adapters can reach it, with picfilterActivity giving them
 * the running instance.
 */
package app.com.wolaifu;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.com.wolaifu.adapter.GridViewAdapter;
import app.com.wolaifu.adapter.GridViewAdapter.OnItemListener;
import app.com.wolaifu.utils.ImageManager;
import app.com.wolaifu.utils.MyViewPager;
import app.com.wolaifu.utils.SelectImageInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class PicfilterActivity extends FragmentActivity {
    /**
     * Page count returned by MyAdapter: position 0 is the folder list and position 1 is the image
     * grid.
     */
    static final int NUM_ITEMS = 2;
    MyAdapter mAdapter;
    static MyViewPager mPager;
    private static MyListPisAdapter myListAdapter;
    /**
     * Application context, used by the static fragment code to inflate views and to reach
     * ImageManager.
     */
    public static Context mContext;
    /**
     * Set in onCreate so the static MyFragment can call removePath and decodeBitmap and touch
     * hashMap, selectedImageLayout and scrollview.
     */
    public static PicfilterActivity picfilterActivity;
    public static String[] projection1 = { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
    public static String[] projection2 = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
    /**
     * Columns for the media query in init; only DATA, the file path, is read back.
     */
    String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME };
    /**
     * Target size in pixels for decodeBitmap; it is a float so the ratio division keeps its
     * fraction before Math.ceil rounds it up.
     */
    public static final float DISPLAY_HEIGHT = 200;
    public static final float DISPLAY_WIDTH = 200;
    static GridViewAdapter gridImageAdapter;
    /**
     * Empty list handed to the grid adapter when page 1 is built; the grid gets a folder's paths
     * later through setDataList.
     */
    private static ArrayList<String> dataList = new ArrayList<String>();
    /**
     * Page index taken from the arguments of the most recently created MyFragment and read in
     * onCreateView to choose which layout to build.
     */
    static int mNum;
    // 所有图片目录的map
    static HashMap<String, ArrayList<String>> folderMap;
    /**
     * Parent directories in the order the query first met them; a list position maps to a
     * folderMap key.
     */
    static ArrayList<String> folderList;
    /**
     * Paths the user has chosen, in the order chosen; they are returned as the "dataList" extra on
     * send.
     */
    static ArrayList<String> selectedDataList = new ArrayList<String>();
    static Button leftBtn;
    private Button rightBtn;
    static TextView send_text;
    private TextView send_name_text;
    LinearLayout selectedImageLayout;
    HorizontalScrollView scrollview;
    /**
     * Maps each selected path to its thumbnail in selectedImageLayout; a path present here counts
     * as selected for removePath and for the grid's duplicate check.
     */
    HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();
    private Intent intent;
    private SelectImageInfo selectImageInfo;
    private RelativeLayout title_relative, image_header_relative;
    private TextView title_tv;
    /**
     * Selection limit; it stays 9 unless SelectImageInfo carries a nonzero number.
     */
    static int imageSize = 9;
    static LinearLayout sendBtn;
    /**
     * Played on the send button when a tap would go past the limit.
     */
    static Animation shake;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        picfilterActivity = this;
        // The order matters: the intent data and the limit are read before views are bound, and
        // findViewById creates folderMap and folderList before the loading thread starts filling
        // them.
        setContentView();
        findViewById();
        setListener();
        // The media query runs off the main thread; its results reach the UI only through the
        // handler message.
        new Thread(new Runnable() {

            @Override
            public void run() {
                init();
            }
        }).start();
    }

    public void setContentView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picfilter);
        selectImageInfo = new SelectImageInfo();
        intent = getIntent();
        selectedDataList = intent.getStringArrayListExtra("dataList");
        // 没带 "dataList" 时从空的选择开始
        if (selectedDataList == null) {
            selectedDataList = new ArrayList<String>();
        }
        // The style extra replaces the default SelectImageInfo made above; a number of 0 leaves
        // the limit unchanged.
        selectImageInfo = (SelectImageInfo) intent.getSerializableExtra("select_image_info");
        if (selectImageInfo.getNum() != 0) {
            imageSize = selectImageInfo.getNum();
        }
    }

    public void findViewById() {
        // Fresh containers for the folder scan, made before onCreate starts the loading thread.
        folderMap = new HashMap<String, ArrayList<String>>();
        folderList = new ArrayList<String>();
        selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
        sendBtn = (LinearLayout) findViewById(R.id.send_button);
        send_text = (TextView) findViewById(R.id.send_num_text);
        send_name_text = (TextView) findViewById(R.id.send_name_text);
        mPager = (MyViewPager) findViewById(R.id.filterPager);
        leftBtn = (Button) findViewById(R.id.img_title_left_btn);
        rightBtn = (Button) findViewById(R.id.img_title_right_btn);
        title_relative = (RelativeLayout) findViewById(R.id.title_relative);
        image_header_relative = (RelativeLayout) findViewById(R.id.image_header_relative);
        title_tv = (TextView) findViewById(R.id.img_title_textview);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Needs selectedImageLayout and send_text bound above, since it adds thumbnails and writes
        // the counter.
        initSelectImage();
        myListAdapter = new MyListPisAdapter();
        scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);

        // 判断SelectImageInfo
        if (selectImageInfo.getTitle_name() != null && !selectImageInfo.getTitle_name().equalsIgnoreCase("")) {
            title_tv.setText(selectImageInfo.getTitle_name());
        } else {
            title_tv.setText("相册");
        }
        // Each style value of 0 means unset and falls back to this activity's own resource.
        if (selectImageInfo.getTitle_bg() != 0) {
            title_relative.setBackgroundResource(selectImageInfo.getTitle_bg());
        } else {
            title_relative.setBackgroundResource(R.color.select_image_bg);
        }
        if (selectImageInfo.getTitle_img_bg() != 0) {
            image_header_relative.setBackgroundResource(selectImageInfo.getTitle_img_bg());
        } else {
            image_header_relative.setBackgroundResource(R.drawable.img_header_bg);
        }
        // A title button is hidden only when it has neither a background nor a label; otherwise it
        // shows, with btn_common as the fallback background, and its text is replaced only by a
        // nonempty label.
        if (selectImageInfo.getTitle_left_bg() == 0
                && (selectImageInfo.getTitle_left_name() == null || selectImageInfo.getTitle_left_name()
                        .equalsIgnoreCase(""))) {
            leftBtn.setVisibility(View.GONE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            if (selectImageInfo.getTitle_left_bg() != 0) {
                leftBtn.setBackgroundResource(selectImageInfo.getTitle_left_bg());
            } else {
                leftBtn.setBackgroundResource(R.drawable.btn_common);
            }
            if (selectImageInfo.getTitle_left_name() != null
                    && !selectImageInfo.getTitle_left_name().equalsIgnoreCase("")) {
                leftBtn.setText(selectImageInfo.getTitle_left_name());
            }
        }
        if (selectImageInfo.getTitle_right_bg() == 0
                && (selectImageInfo.getTitle_right_name() == null || selectImageInfo.getTitle_right_name()
                        .equalsIgnoreCase(""))) {
            rightBtn.setVisibility(View.GONE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            if (selectImageInfo.getTitle_right_bg() != 0) {
                rightBtn.setBackgroundResource(selectImageInfo.getTitle_right_bg());
            } else {
                rightBtn.setBackgroundResource(R.drawable.btn_common);
            }
            if (selectImageInfo.getTitle_right_name() != null
                    && !selectImageInfo.getTitle_right_name().equalsIgnoreCase("")) {
                rightBtn.setText(selectImageInfo.getTitle_right_name());
            }
        }
        if (selectImageInfo.getSend_but_bg() != 0) {
            sendBtn.setBackgroundResource(selectImageInfo.getSend_but_bg());
        } else {
            sendBtn.setBackgroundResource(R.drawable.btn_common);
        }
        if (selectImageInfo.getSend_text_color() != 0) {
            // The colour field holds a resource id, so it is resolved through getResources before
            // use.
            send_name_text.setTextColor(getResources().getColor(selectImageInfo.getSend_text_color()));
            send_text.setTextColor(getResources().getColor(selectImageInfo.getSend_text_color()));
        } else {
            send_name_text.setTextColor(getResources().getColor(R.color.select_but_bg));
            send_text.setTextColor(getResources().getColor(R.color.select_but_bg));
        }

    }

    private void initSelectImage() {
        // An intent without "dataList" starts from an empty list: no thumbnails, and "0/limit".
        if (selectedDataList != null) {
            for (final String path : selectedDataList) {
                // Each preselected path gets a thumbnail decoded on the main thread by
                // decodeBitmap, and tapping that thumbnail removes the path.
                ImageView iv = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.horizonta_list_item,
                        selectedImageLayout, false);
                selectedImageLayout.addView(iv);
                hashMap.put(path, iv);
                iv.setImageBitmap(decodeBitmap(path));
                iv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        removePath(path);
                        // 相册还没扫完时网格页还不存在
                        if (gridImageAdapter != null) {
                            gridImageAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
            // The counter shows count over limit; for example, 3 preselected paths with the
            // default limit read "3/9".
            send_text.setText(selectedDataList.size() + "/" + imageSize);
        }
    }

    /**
     * Returns true only when path had a thumbnail in hashMap; it then drops the view, the map
     * entry and one list entry, and refreshes the counter. A path with no thumbnail leaves
     * everything untouched and returns false, which the grid uses to decide whether to shake the
     * send button.
     */
    public boolean removePath(String path) {
        boolean flag = false;
        if (hashMap.containsKey(path)) {
            selectedImageLayout.removeView(hashMap.get(path));
            hashMap.remove(path);
            removeOneData(selectedDataList, path);
            flag = true;
            send_text.setText(selectedDataList.size() + "/" + imageSize);
        }
        return flag;
    }

    /**
     * Removes only the first entry equal to path; any later duplicates stay in the list.
     */
    private void removeOneData(ArrayList<String> list, String path) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(path)) {
                list.remove(i);
                break;
            }
        }
    }

    public void setListener() {
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button leaves without calling setResult.
                finish();
            }
        });
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the folder page this finishes; on the grid page it returns to the folder
                // list. setCurrentItem(0) runs in both cases.
                if (mPager.getCurrentItem() == 0) {
                    finish();
                }
                mPager.setCurrentItem(0);
            }
        });
        sendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result carries the paths under "dataList" with the literal result code 1
                // rather than RESULT_OK.
                if (selectedDataList.size() <= imageSize) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("dataList", selectedDataList);
                    PicfilterActivity.this.setResult(1, intent);
                    PicfilterActivity.this.finish();
                }
            }
        });
    }

    /**
     * Pager adapter with two pages; each position becomes a MyFragment whose "num" argument is
     * that position.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            return MyFragment.newInstance(position);
        }
    }

    public static class MyFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no arguments the fragment defaults to the grid page, 1. Because mNum is static,
            // this write is what the next onCreateView reads.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        static MyFragment newInstance(int num) {
            MyFragment f = new MyFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = null;
            if (mNum == 0) {
                v = inflater.inflate(R.layout.pic_filter_list, container, false);
                final ListView lv = (ListView) v.findViewById(R.id.pic_filter_listView);
                lv.setAdapter(myListAdapter);
                lv.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes folderList in the same order the list adapter shows, so the
                        // grid gets the paths of the tapped folder.
                        mPager.setCurrentItem(1);
                        // Showing the left button also makes the back key return to page 0,
                        // through onKeyDown.
                        leftBtn.setVisibility(View.VISIBLE);
                        gridImageAdapter.setDataList(folderMap.get(folderList.get(position)));
                    }
                });
                // Drops any grid adapter kept from an earlier build of page 1; page 1 makes a new
                // one when it is built.
                if (gridImageAdapter != null) {
                    gridImageAdapter = null;
                }
            }

            if (mNum == 1) {
                v = inflater.inflate(R.layout.pic_filter_gridview, container, false);
                GridView gridView = (GridView) v.findViewById(R.id.gridView);
                gridImageAdapter = new GridViewAdapter(mContext, dataList, selectedDataList,
                        ImageManager.from(mContext));
                gridView.setAdapter(gridImageAdapter);

                gridImageAdapter.setOnItemListener(new OnItemListener() {

                    @Override
                    public void onItem(final ToggleButton toggleButton, int position, final String path, boolean isChecked) {
                        // At or over the limit the toggle is forced off. A path that is already
                        // selected is then removed, so deselecting still works, while a new path
                        // makes removePath return false and the send button shakes. With limit 9
                        // and 9 chosen, tapping a tenth image only shakes.
                        if (selectedDataList.size() >= imageSize) {
                            toggleButton.setChecked(false);
                            if (!picfilterActivity.removePath(path)) {
                                sendBtn.startAnimation(shake);
                            }
                        } else {
                            if (isChecked) {
                                // The hashMap check skips a path that already has a thumbnail, so
                                // a repeated check event adds nothing.
                                if (!picfilterActivity.hashMap.containsKey(path)) {
                                    ImageView iv = (ImageView) LayoutInflater.from(mContext).inflate(
                                            R.layout.horizonta_list_item, picfilterActivity.selectedImageLayout, false);
                                    picfilterActivity.selectedImageLayout.addView(iv);
                                    // After 100 ms, scrolls the strip to its right end so the new
                                    // thumbnail shows; the delay lets the strip measure the view
                                    // just added. A strip 900 wide in a 720-wide view gives
                                    // distance 180; a distance of 0 or less means everything fits,
                                    // so nothing scrolls.
                                    iv.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            int distance = picfilterActivity.selectedImageLayout.getMeasuredWidth()
                                                    - picfilterActivity.scrollview.getWidth();
                                            if (distance > 0) {
                                                picfilterActivity.scrollview.smoothScrollTo(distance, 0);
                                            }
                                        }
                                    }, 100);
                                    picfilterActivity.hashMap.put(path, iv);
                                    selectedDataList.add(path);
                                    iv.setImageBitmap(picfilterActivity.decodeBitmap(path));
                                    // Tapping a thumbnail added here unchecks its grid toggle as
                                    // well as removing the path.
                                    iv.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            toggleButton.setChecked(false);
                                            picfilterActivity.removePath(path);
                                        }
                                    });
                                    send_text.setText(selectedDataList.size() + "/" + imageSize);
                                }
                            } else {
                                // Unchecking below the limit just removes the path; removePath
                                // ignores paths that have no thumbnail.
                                picfilterActivity.removePath(path);
                            }
                        }
                    }
                });
            }
            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Only prints which page index this fragment saw; no state changes.
            if (mNum == 0) {
                System.out.println("000000000000000000");
            }
            if (mNum == 1) {
                System.out.println("111111111111111111");
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs there and can touch
     * views that the loading thread must not.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: // 数据处理完, 初始化adapter给listview or gridview
                // The pager gets its adapter only here, after the scan, so no page is built before
                // folderMap and folderList are filled.
                mAdapter = new MyAdapter(getSupportFragmentManager());
                mPager.setAdapter(mAdapter);
                mPager.setCurrentItem(0);
            }
        }
    };

    /**
     * Runs on the background thread started in onCreate: queries all external images with no
     * filter and in the provider's default order, groups them, then signals the handler.
     */
    final void init() {
        // 数据库查询
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        getColumnData(cursor); // 获取数据
        // Sent even when the query returned null or nothing, so the pager still appears, with an
        // empty folder list.
        handler.sendEmptyMessage(1);
    }

    private void getColumnData(Cursor cur) {

        // A null cursor or an empty result skips the loop; any non-null cursor is closed
        // afterwards either way.
        if (cur != null && cur.moveToFirst()) {
            do {
                // Stops early if the loading thread is interrupted, keeping the folders grouped so
                // far.
                if (Thread.interrupted()) {
                    break;
                }
                // 获取第一列的值, 也就是图片文件的物理路径
                String fileAbsolutePath = cur.getString(cur.getColumnIndexOrThrow(Media.DATA));
                // The parent path keeps its trailing slash: "/sdcard/DCIM/a.jpg" gives
                // "/sdcard/DCIM/", which is the key into folderMap.
                String fileParentPath = fileAbsolutePath.substring(0, fileAbsolutePath.lastIndexOf("/") + 1);
                ArrayList<String> folder = folderMap.get(fileParentPath);
                if (folder != null) {
                    folderMap.get(fileParentPath).add(fileAbsolutePath);
                } else {
                    // 初始化每个listview的内容
                    ArrayList<String> subFolder = new ArrayList<String>();
                    subFolder.add(fileAbsolutePath);
                    folderMap.put(fileParentPath, subFolder);
                    // A folder enters folderList only with its first image, so each directory
                    // appears once and every folder's list holds at least one path.
                    folderList.add(fileParentPath);
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
    }

    static class ViewHoledr {
        TextView tv1;
        ImageView iv1;
        Bitmap bitmap;
        Bitmap newBit;
    }

    static class ViewHoledr1 {
        ImageView iv1;
        ImageView iv2;
        CheckBox cb;
    }

    /**
     * Adapter for page 0: one row per entry of folderList, showing the folder's first image and
     * its name with a count.
     */
    class MyListPisAdapter extends BaseAdapter {
        private ViewHoledr holedr = null;
        public String folderName = "";

        @Override
        public int getCount() {
            return folderList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // Rows are reused through the tag holder; only a new row inflates the layout.
            if (convertView == null) {
                convertView = View.inflate(PicfilterActivity.this, R.layout.pic_filter_list_item, null);
                holedr = new ViewHoledr();
                holedr.iv1 = (ImageView) convertView.findViewById(R.id.pic_filter_item_imageView);
                holedr.tv1 = (TextView) convertView.findViewById(R.id.pic_filter_item_textView);
                convertView.setTag(holedr);
            } else {
                holedr = (ViewHoledr) convertView.getTag();
            }

            // The row image is the folder's first path; each folder holds at least one path, so
            // get(0) always has an entry.
            ImageManager.from(mContext).displayImage(holedr.iv1, folderMap.get(folderList.get(position)).get(0),
                    R.drawable.default_avatar, 100, 100);
            // The label is the last directory name: "/sdcard/DCIM/" loses its trailing slash to
            // become "/sdcard/DCIM", then keeps the text after the last slash, "DCIM", shown with
            // its size as "DCIM(12)".
            folderName = folderList.get(position);
            folderName = folderName.substring(0, folderList.get(position).length() - 1);
            folderName = folderName.substring(folderName.lastIndexOf("/") + 1);
            holedr.tv1.setText(folderName + "(" + folderMap.get(folderList.get(position)).size() + ")");

            return convertView;
        }

    }

    /**
     * 判断键盘是否按下
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when the left button shows and the key is not repeating, and
        // then it acts like that button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (leftBtn.getVisibility() == View.VISIBLE)) {
            // leftBtn starts hidden when SelectImageInfo gives it no label or background, so until
            // a folder is tapped the back key falls through to the default handling.
            if (mPager.getCurrentItem() == 0) {
                finish();
            } else {
                mPager.setCurrentItem(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 缩小图片
    final Bitmap decodeBitmap(String path) {
        // Decodes in two passes: the first, with inJustDecodeBounds, reads only the size into
        // outWidth and outHeight and returns no bitmap.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(path, op); // 获取尺寸信息
        // 获取比例大小
        int wRatio = (int) Math.ceil(op.outWidth / DISPLAY_WIDTH);
        int hRatio = (int) Math.ceil(op.outHeight / DISPLAY_HEIGHT);

        // 如果超出指定大小，则缩小相应的比例
        if (wRatio > 1 || hRatio > 1) {
            // The larger ratio wins, so the example decodes with inSampleSize 5. An image within
            // 200 by 200 keeps the default sample size and decodes at full size.
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }
        op.inJustDecodeBounds = false;
        // The second pass decodes the pixels with the chosen sample size.
        bmp = BitmapFactory.decodeFile(path, op);
        return bmp;
    }
}
