/*
 * Holds a ViewPager with one ImageView per ADInfo and advances it every CYCLE_DELAY through a
 * Handler runnable that reposts itself. setImageResources copies the list, installs a fresh
 * adapter and restarts the timer. Attaching to a window also restarts it, and detaching removes
 * it. Image loading and click handling are left to ImageCycleViewListener, which setImageResources
 * sets along with the data.
 */
package app.com.wolaifu.custom;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.com.wolaifu.model.ADInfo;

import java.util.ArrayList;

/**
 * 首页广告轮播
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Time between automatic page changes, in milliseconds.
     */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    /**
     * Starts empty, so the timer and adapter see zero pages until setImageResources supplies data.
     */
    private ArrayList<ADInfo> mInfos = new ArrayList<>();
    private ImageCycleViewListener mListener;
    private Handler mHandler = new Handler();

    /**
     * With 3 ads on page 2, (2+1)%3 gives 0 and the pager wraps to the first page. With 0 or 1 ad
     * the page is left alone, but the task still reposts itself and keeps ticking until it is
     * removed.
     */
    private Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            if (mInfos.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mInfos.size());
            }
            mHandler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageResources(ArrayList<ADInfo> infoList, ImageCycleViewListener listener) {
        // The list is copied, so a later change by the caller cannot alter the page count behind
        // the adapter.
        mInfos = new ArrayList<>(infoList);
        mListener = listener;
        mViewPager.setAdapter(new CyclePagerAdapter());
        // Removing before posting keeps a single pending task. Repeated calls therefore restart
        // the delay instead of stacking extra ticks.
        mHandler.removeCallbacks(mCycleTask);
        mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same remove-then-post applies here, since setImageResources may already have posted
        // the task before the view was attached.
        mHandler.removeCallbacks(mCycleTask);
        mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the task on detach stops the self-reposting loop, which otherwise keeps running
        // through the Handler after the view leaves the window.
        mHandler.removeCallbacks(mCycleTask);
        super.onDetachedFromWindow();
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages exist only after setImageResources, which also sets mListener. position
            // indexes the copied list.
            final ADInfo info = mInfos.get(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onImageClick(info, position, v);
                }
            });
            container.addView(imageView);
            // The view is added to the container before the listener loads into it. It is returned
            // as the page key that isViewFromObject compares against.
            mListener.displayImage(info.getUrl(), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(ADInfo info, int position, View imageView);
    }
}
