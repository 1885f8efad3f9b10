// Stand-in for the pull-to-refresh ListView library (com.markupartist.android.widget): that
// library is not published in a repository; its R ships in src/main/java and its resources in
// src/main/res (ids pinned in values/public.xml). A ListView with a header on top: pulling the
// list down past 60dp at its top and letting go, or tapping the header, shows the refreshing
// label and calls OnRefreshListener.onRefresh(); onRefreshComplete() puts back the pull label.
package com.markupartist.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.pulltorefresh.R;

public class PullToRefreshListView extends ListView {

    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    private static final int PULL_THRESHOLD_DP = 60;

    private OnRefreshListener mOnRefreshListener;

    private View mRefreshView;
    private View mRefreshViewImage;
    private View mRefreshViewProgress;
    private TextView mRefreshViewText;

    private int mRefreshState;
    private float mPullThreshold;
    private boolean mTracking;
    private float mDownY;
    private boolean mInDispatch;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRefreshView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        mRefreshViewImage = mRefreshView.findViewById(R.id.pull_to_refresh_image);
        mRefreshViewProgress = mRefreshView.findViewById(R.id.pull_to_refresh_progress);
        mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
        mRefreshView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshState != REFRESHING) {
                    refresh();
                }
            }
        });
        // Not selectable, so the callers' item listeners never see the header.
        addHeaderView(mRefreshView, null, false);

        mPullThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
        // The header stays in view at rest, as nothing here scrolls past it; the library hides it
        // with setSelection(1) once an adapter is set.
        setRefreshState(PULL_TO_REFRESH);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
    }

    /**
     * Only resets the label and icons; the library's onRefreshComplete also scrolls the header out
     * of view when it is showing.
     */
    public void onRefreshComplete() {
        setRefreshState(PULL_TO_REFRESH);
    }

    // The pull is followed here, as a row or the header may take the touch before the list
    // does; onTouchEvent follows it only when called directly.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mInDispatch = true;
        try {
            trackPull(ev);
            return super.dispatchTouchEvent(ev);
        } finally {
            mInDispatch = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mInDispatch) {
            trackPull(ev);
        }
        return super.onTouchEvent(ev);
    }

    private void trackPull(MotionEvent ev) {
        if (mRefreshState == REFRESHING) {
            return;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = getFirstVisiblePosition() == 0;
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && getFirstVisiblePosition() == 0) {
                    setRefreshState(ev.getY() - mDownY > mPullThreshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                }
                break;
            case MotionEvent.ACTION_UP:
                mTracking = false;
                if (mRefreshState == RELEASE_TO_REFRESH) {
                    refresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                setRefreshState(PULL_TO_REFRESH);
                break;
        }
    }

    private void refresh() {
        setRefreshState(REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    /**
     * Only toggles visibility; the library also turns its arrow with a flip animation between the
     * pull and release states.
     */
    private void setRefreshState(int state) {
        mRefreshState = state;
        mRefreshViewImage.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
        mRefreshViewProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        if (state == REFRESHING) {
            mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
        } else if (state == RELEASE_TO_REFRESH) {
            mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
        } else {
            mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
