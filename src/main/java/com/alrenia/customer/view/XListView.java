/*
 * Makes the header and footer plain TextViews whose row height is set directly, with height 0
 * hiding a row. onTouchEvent tracks each finger move. At the top of the list, drags resize the
 * header, and on release it either holds at pullHeight while onRefresh runs or snaps shut. At the
 * end of the list, upward drags add up in pullUp, and a release past pullHeight asks for more. The
 * refreshing and loading flags block repeat callbacks until the owner calls stopRefresh or
 * stopLoadMore.
 */
package com.alrenia.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (row 0) and a load-more footer. Pulling the list down
 * past the header's height calls onRefresh; tapping the footer, or pulling up at the end of the
 * list, calls onLoadMore. The owner ends both with stopRefresh/stopLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this, so a 90 px drag changes the header by 50 px.
     */
    private static final float PULL_RATE = 1.8f;

    private IXListViewListener listener;
    private TextView header;
    private TextView footer;
    /**
     * 60 dp in pixels, used as the release threshold for both gestures, the header height while
     * refreshing and the footer height when enabled; at density 3 it is 180 px.
     */
    private int pullHeight;
    /**
     * -1 means no gesture is being tracked; it is reset on up and cancel so the next gesture
     * starts fresh.
     */
    private float lastY = -1;
    /**
     * Upward distance in pixels dragged at the end of the list during the current gesture.
     */
    private float pullUp;
    private boolean pullRefreshEnable = true;
    /**
     * False until setPullLoadEnable(true), so the footer starts hidden.
     */
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime = "";

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The cast truncates; at density 1.5, 60 dp becomes 90 px.
        pullHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        setRowHeight(header, 0);
        // The header takes position 0, so adapter items start at position 1 in this list.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        // startLoadMore checks pullLoadEnable and loading, so taps on a hidden footer or during a
        // load do nothing.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setRowHeight(footer, 0);
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Disabling empties the text and collapses the footer to height 0.
        footer.setText(enable ? "查看更多" : "");
        setRowHeight(footer, enable ? pullHeight : 0);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public void stopRefresh() {
        refreshing = false;
        setRowHeight(header, 0);
    }

    public void stopLoadMore() {
        loading = false;
        // The text is only reset when enabled, so a disabled footer stays blank.
        if (pullLoadEnable) {
            footer.setText("查看更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY if a gesture starts without this view seeing ACTION_DOWN, so the first delta
        // is 0 instead of a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen coordinates; a positive delta means the finger moved down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = header.getLayoutParams().height;
                // The header changes size while the list is at its top and the header is either
                // already open or the finger moves down. Returning true consumes the move, so the
                // list does not scroll at the same time.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    // For example, from height 100 with the finger moving up 36 px, the height
                    // becomes 100 + (int)(-20) = 80; it never goes below 0.
                    height = Math.max(0, height + (int) (deltaY / PULL_RATE));
                    setRowHeight(header, height);
                    header.setText((height > pullHeight ? "松开刷新" : "下拉刷新") + timeText());
                    return true;
                }
                // getCount includes the footer, so this only counts upward moves while the footer
                // row is visible.
                if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    pullUp -= deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // An open header takes precedence, so releasing it never also triggers load-more.
                if (!refreshing && header.getLayoutParams().height > 0) {
                    // Past the threshold the header is held at pullHeight during the refresh;
                    // otherwise it snaps closed.
                    if (pullRefreshEnable && header.getLayoutParams().height > pullHeight) {
                        refreshing = true;
                        setRowHeight(header, pullHeight);
                        header.setText("正在刷新...");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setRowHeight(header, 0);
                    }
                } else if (pullUp > pullHeight) {
                    startLoadMore();
                }
                pullUp = 0;
                break;
        }
        // Every event not consumed above, including UP, reaches ListView, so flings and item
        // clicks keep working.
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loading) {
            loading = true;
            footer.setText("正在加载...");
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private String timeText() {
        // The time is appended to the header text only after setRefreshTime has set a non-empty
        // value.
        return refreshTime.equals("") ? "" : "  上次更新:" + refreshTime;
    }

    private static void setRowHeight(View row, int height) {
        // the row's own params are changed, not replaced: the list keeps its view type in them
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) row.getLayoutParams();
        // Rows have no params until they are first given some, as in init; in that case new ones
        // are created.
        if (params == null) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        row.setLayoutParams(params);
    }
}
