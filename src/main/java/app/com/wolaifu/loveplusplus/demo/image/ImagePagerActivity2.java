/*
 * Full-screen pager over local image paths read from the launching intent's "images" extra. It
 * opens at the "position" extra and shows a current/total indicator that follows page changes.
 * findViewById needs the layout from setContentView and must run before setListener, which uses
 * mPager. Jump_intent does nothing, and getJSONObject returns null.
 */
package app.com.wolaifu.loveplusplus.demo.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.wolaifu.BaseActivity;
import app.com.wolaifu.R;
import app.com.wolaifu.utils.ImageManager;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 全屏逐张查看本地图片
 */
public class ImagePagerActivity2 extends BaseActivity {
    private ViewPager mPager;
    private TextView indicator;
    private ArrayList<String> images;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_image_pager);
    }

    @Override
    public void findViewById() {
        // The "images" extra must be present, because getCount and showIndicator call size() on
        // this list.
        images = getIntent().getStringArrayListExtra("images");
        mPager = (ViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.indicator);
        // The screen width and height are read once and passed as the target size for every image
        // this pager displays.
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a new ImageView. destroyItem removes it again, so only the pages
                // the ViewPager keeps around stay attached.
                ImageView imageView = new ImageView(mContext);
                ImageManager.from(mContext).displayImage(imageView, images.get(position),
                        R.mipmap.ico_category_default, dm.widthPixels, dm.heightPixels);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Defaults to page 0 when the extra is missing. The indicator is set directly because the
        // page listener is attached only later, in setListener.
        int position = getIntent().getIntExtra("position", 0);
        mPager.setCurrentItem(position);
        showIndicator(position);
    }

    final void showIndicator(int position) {
        // Converts the 0-based position to 1-based text, so position 2 of 5 images shows "3/5".
        indicator.setText((position + 1) + "/" + images.size());
    }

    @Override
    public void setListener() {
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    @Override
    public void Jump_intent(Class<?> clazz, Bundle bundle) {
    }

    @Override
    public String getJSONObject() throws JSONException {
        return null;
    }
}
