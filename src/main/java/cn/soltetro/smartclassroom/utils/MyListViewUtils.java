/*
 * A ListView that measures each gesture's vertical travel from press to release. A release more
 * than 50 dp below the press, while the list cannot scroll further up, calls onTop; one more than
 * 50 dp above it, while it cannot scroll further down, calls onBottom. The check runs in
 * dispatchTouchEvent and then passes the event on, so normal scrolling and row clicks still
 * happen.
 */
package cn.soltetro.smartclassroom.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可上下拉刷新的 ListView：在顶部下拉调用 onTop，在底部上拉调用 onBottom
 */
public class MyListViewUtils extends ListView {
    private static final int PULL_DISTANCE_DP = 50;
    private OnPullToRefreshListener onPullToRefreshListener;
    private float downY;

    public MyListViewUtils(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullToRefreshListener(OnPullToRefreshListener onPullToRefreshListener) {
        this.onPullToRefreshListener = onPullToRefreshListener;
    }

    // Every touch passes here, also those that a row's own button or picture takes.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && onPullToRefreshListener != null) {
            float distance = ev.getY() - downY;
            // Example: at density 2.0, 50 dp becomes 100 px, so only a drag of more than 100 px
            // counts as a pull.
            int pull = Util.dip2px(getContext(), PULL_DISTANCE_DP);
            if (distance > pull && !canScrollVertically(-1)) {
                onPullToRefreshListener.onTop();
            } else if (distance < -pull && !canScrollVertically(1)) {
                onPullToRefreshListener.onBottom();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnPullToRefreshListener {
        void onTop();

        void onBottom();
    }
}
