// Stand-in for SuperSwipeRefreshLayout: wraps one scrolling child; pull down at its top to refresh, push up at its end to load more.
package com.github.nuptboyzhb.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SuperSwipeRefreshLayout extends FrameLayout {

    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    private static final int NONE = 0, PULL = 1, PUSH = 2;

    private final int touchSlop;
    /** Drag distance (px) past which a release refreshes or loads more. */
    private final int threshold;
    private View header;
    private View footer;
    private OnPullRefreshListener pullListener;
    private OnPushLoadMoreListener pushListener;
    private boolean refreshing;
    private float downY;
    private int mode = NONE;
    private int distance;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View view) {
        if (header != null) removeView(header);
        header = view;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setHeaderViewBackgroundColor(int color) {
        if (header != null) header.setBackgroundColor(color);
    }

    public void setFooterView(View view) {
        if (footer != null) removeView(footer);
        footer = view;
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        pullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        pushListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows (true) or hides the header and holds the content below it. */
    public void setRefreshing(boolean refreshing) {
        // The header and footer appear and disappear at once, and the content jumps straight to
        // its new offset. The library's layout, which is built on Android's SwipeRefreshLayout,
        // animates the header into and out of place instead. Timing that depends on those
        // animations does not show up with this stub.
        this.refreshing = refreshing;
        if (header != null) header.setVisibility(refreshing ? VISIBLE : GONE);
        View target = getTarget();
        if (target != null) target.setTranslationY(refreshing && header != null ? header.getHeight() : 0);
    }

    /** Shows (true) or hides the footer while more is loading, holding the content above it. */
    public void setLoadMore(boolean loadMore) {
        if (footer != null) footer.setVisibility(loadMore ? VISIBLE : GONE);
        View target = getTarget();
        if (target != null) target.setTranslationY(loadMore && footer != null ? -footer.getHeight() : 0);
    }

    /** The content child: the first child that is neither header nor footer. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    /** The content fills the layout even when it measures itself taller, so it scrolls inside. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), right - left - getPaddingRight(), bottom - top - getPaddingBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return mode != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        View target = getTarget();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (target == null) break;
                if (mode == NONE) {
                    if (dy > touchSlop && pullListener != null && !refreshing && !target.canScrollVertically(-1)) {
                        mode = PULL;
                        if (header != null) header.setVisibility(VISIBLE);
                    } else if (dy < -touchSlop && pushListener != null && !target.canScrollVertically(1)) {
                        mode = PUSH;
                        if (footer != null) footer.setVisibility(VISIBLE);
                    }
                }
                if (mode == PULL) {
                    distance = (int) Math.max(0, dy);
                    target.setTranslationY(distance / 2f);
                    pullListener.onPullDistance(distance);
                    pullListener.onPullEnable(distance > threshold);
                } else if (mode == PUSH) {
                    distance = (int) Math.max(0, -dy);
                    target.setTranslationY(-distance / 2f);
                    pushListener.onPushDistance(distance);
                    pushListener.onPushEnable(distance > threshold);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP && distance > threshold;
                if (mode == PULL) {
                    setRefreshing(release);
                    if (release) pullListener.onRefresh();
                } else if (mode == PUSH) {
                    setLoadMore(release);
                    if (release) pushListener.onLoadMore();
                }
                mode = NONE;
                distance = 0;
                break;
        }
    }
}
