/*
 * Wraps its first child in a layout that can be dragged past its top to refresh or past its bottom
 * to load more. dispatchTouchEvent turns finger movement into pullDownY or pullUpY, and onLayout
 * shifts the header bar, content and footer bar by their sum. A release beyond one bar height
 * switches to REFRESHING or LOADING and calls the listener. The layout then ignores drags until
 * refreshFinish or loadmoreFinish resets it after 800 ms.
 */
package app.com.wolaifu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局，内容为其中的列表 content_view
 */
public class PullToRefreshLayout extends RelativeLayout {

    /**
     * Result codes for the finish methods, not states; they share numbers with the state constants
     * but are never compared to them.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private int state = INIT;
    private float lastY;
    /**
     * pullDownY stays at or above 0 and pullUpY at or below 0, and the move logic lets only one of
     * them be nonzero at a time.
     */
    private float pullDownY = 0;
    private float pullUpY = 0;
    private int barHeight;
    private View contentView;
    private TextView headView;
    private TextView loadmoreView;
    private OnRefreshListener mListener;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before newBar adds the two bars, so index 0 is still the child from the layout
        // file.
        contentView = getChildAt(0);
        // Sixty density-independent pixels, e.g. 120 px at density 2; this is both the bar height
        // and the release threshold.
        barHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headView = newBar("下拉刷新");
        loadmoreView = newBar("上拉加载更多");
    }

    private TextView newBar(String text) {
        TextView bar = new TextView(getContext());
        bar.setGravity(Gravity.CENTER);
        bar.setText(text);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
        return bar;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拉动距离为手指移动的一半
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                if (state != INIT) {
                    break;
                }
                // A downward pull can start only when the content is at its top and no upward pull
                // is under way; once started, it follows the finger both ways until it clamps back
                // to 0.
                if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && !contentView.canScrollVertically(-1))) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    headView.setText(pullDownY >= barHeight ? "释放立即刷新" : "下拉刷新");
                } else if (pullUpY < 0 || (dy < 0 && !contentView.canScrollVertically(1))) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    loadmoreView.setText(-pullUpY >= barHeight ? "释放立即加载" : "上拉加载更多");
                } else {
                    break;
                }
                requestLayout();
                // Consuming the move keeps the content from scrolling while it is being dragged.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != INIT || (pullDownY == 0 && pullUpY == 0)) {
                    break;
                }
                // 拉动过就不再把这次抬起交给列表，免得当作点击
                ev.setAction(MotionEvent.ACTION_CANCEL);
                if (pullDownY >= barHeight) {
                    state = REFRESHING;
                    // Snapping to exactly one bar height keeps the whole header in view while the
                    // refresh runs.
                    pullDownY = barHeight;
                    headView.setText("正在刷新...");
                    requestLayout();
                    mListener.onRefresh(this);
                } else if (-pullUpY >= barHeight) {
                    state = LOADING;
                    pullUpY = -barHeight;
                    loadmoreView.setText("正在加载...");
                    requestLayout();
                    mListener.onLoadMore(this);
                } else {
                    reset();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Once onRefresh has been called, only this or loadmoreFinish brings the state back to INIT.
     */
    public void refreshFinish(int refreshResult) {
        headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 800);
    }

    public void loadmoreFinish(int refreshResult) {
        loadmoreView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 800);
    }

    private void reset() {
        state = INIT;
        pullDownY = 0;
        pullUpY = 0;
        headView.setText("下拉刷新");
        loadmoreView.setText("上拉加载更多");
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With barHeight 120 and pullDownY 50, the header spans -70 to 50 and the content starts
        // at 50. At rest both bars lie outside the visible area.
        int offset = (int) (pullDownY + pullUpY);
        int bottom = offset + contentView.getMeasuredHeight();
        headView.layout(0, offset - barHeight, headView.getMeasuredWidth(), offset);
        contentView.layout(0, offset, contentView.getMeasuredWidth(), bottom);
        loadmoreView.layout(0, bottom, loadmoreView.getMeasuredWidth(), bottom + barHeight);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
