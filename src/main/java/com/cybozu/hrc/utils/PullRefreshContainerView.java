/*
 * Lays out a header strip above a ListView and turns a downward drag at the top of the list into a
 * pull-to-refresh gesture. dispatchTouchEvent decides for each event whether the list scrolls or
 * the header grows, and updateRefreshView sizes the header. As the header grows, the state moves
 * from STATE_IDLE to STATE_PULL to STATE_RELEASE. Releasing in STATE_RELEASE calls refresh(),
 * which holds the header open in STATE_LOADING until completeRefresh() collapses it. changeState
 * is the single place that stores mState and notifies the listener.
 */
package com.cybozu.hrc.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullRefreshContainerView extends LinearLayout {
	public static final int STATE_IDLE = 0;
	public static final int STATE_PULL = 1;
	public static final int STATE_RELEASE = 2;
	public static final int STATE_LOADING = 3;

	/**
	 * Starts as 60 dp and is converted to pixels once in init; it is the full header height and
	 * the pull threshold.
	 */
	private int REFRESH_VIEW_HEIGHT = 60;

	private View mHeaderView;
	private ListView mList;
	private LinearLayout mHeaderContainer;
	private int mState;
	/**
	 * True while gesture events go to the list; false once a pull has taken over the gesture.
	 */
	private boolean mScrollingList = true;
	private int mCurRefreshViewHeight = REFRESH_VIEW_HEIGHT;
	/**
	 * Y at ACTION_DOWN; header height is measured as the drag distance from here.
	 */
	private int mLastMotionY;
	/**
	 * Y of the previous event, so each move can be compared with the one before it.
	 */
	private float mInterceptY;
	private OnChangeStateListener mOnChangeStateListener;

	public PullRefreshContainerView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullRefreshContainerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mState = STATE_IDLE;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Scales dp to pixels, e.g. density 2.0 turns 60 into 120.
		REFRESH_VIEW_HEIGHT = (int) (REFRESH_VIEW_HEIGHT * dm.density);

		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(false);
		setOrientation(LinearLayout.VERTICAL);

		mHeaderContainer = new LinearLayout(context);
		// Added before the list so the header sits above it; a height of 1 keeps it collapsed.
		addView(mHeaderContainer);
		setRefreshViewHeight(1);

		TextView headerView = new TextView(context);
		headerView.setText("Default refresh header.");
		setRefreshHeader(headerView);

		setList(new ListView(context));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		boolean dispatchResult = true;
		// Updated on every event, including those during loading, so the delta stays correct once
		// pulling resumes.
		float lastY = mInterceptY;
		mInterceptY = e.getY();

		if (mState == STATE_LOADING) {
			dispatchResult = super.dispatchTouchEvent(e);
		} else {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each new gesture starts as a list scroll.
				mLastMotionY = (int) e.getY();
				mScrollingList = true;
				dispatchResult = super.dispatchTouchEvent(e);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mState == STATE_RELEASE) {
					refresh();
				} else {
					changeState(STATE_IDLE);
				}

				// After a pull the list has already had a cancel, so the up event is not passed
				// on.
				if (mScrollingList) {
					dispatchResult = super.dispatchTouchEvent(e);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 仅当列表位于顶端、不处于拉动悬停或回弹状态，且不是上拉操作时，才滚动列表
				if (mList.getFirstVisiblePosition() == 0
						&& (mList.getChildCount() == 0 || mList.getChildAt(0)
								.getTop() == 0)) {
					// Pulling starts on a downward step of more than 5 px between events, e.g. 100
					// to 108, and continues while a pull is in progress.
					if (mInterceptY - lastY > 5 || mState == STATE_PULL
							|| mState == STATE_RELEASE) {
						// 开始拉动时取消列表已收到的按下，列表项不再保持按下或触发长按
						if (mScrollingList) {
							MotionEvent cancel = MotionEvent.obtain(e);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.dispatchTouchEvent(cancel);
							cancel.recycle();
						}
						mScrollingList = false;
						applyHeaderHeight(e);
					} else {
						// Upward or small moves at the top still scroll the list.
						mScrollingList = true;
						dispatchResult = super.dispatchTouchEvent(e);
					}
				} else {
					if (mScrollingList) {
						dispatchResult = super.dispatchTouchEvent(e);
					} else {
						dispatchResult = super.dispatchTouchEvent(e);
					}
				}
				break;
			default:
				dispatchResult = super.dispatchTouchEvent(e);
			}
		}

		return dispatchResult;
	}

	private void applyHeaderHeight(MotionEvent e) {
		// Batched samples are applied in order; the current Y is used only when the event has no
		// history.
		int historySize = e.getHistorySize();
		if (historySize > 0) {
			for (int i = 0; i < historySize; i++) {
				int moveY = (int) e.getHistoricalY(i);
				updateRefreshView(moveY - mLastMotionY);
			}
		} else {
			int moveY = (int) e.getY();
			updateRefreshView(moveY - mLastMotionY);
		}
	}

	private void updateRefreshView(int height) {
		// Non-positive distances are ignored, so dragging back up never shrinks the header. The
		// band is chosen from the height before this sample.
		if (height > 0) {
			if (REFRESH_VIEW_HEIGHT / 4 <= mCurRefreshViewHeight
					&& mCurRefreshViewHeight < REFRESH_VIEW_HEIGHT) {
				setRefreshViewHeight(height);
				changeState(STATE_PULL);
			} else if (mCurRefreshViewHeight >= REFRESH_VIEW_HEIGHT) {
				if (height > REFRESH_VIEW_HEIGHT) {
					// Beyond full height the extra drag is damped by R/height, e.g. R=120, drag
					// 240 gives 120+120*120/240=180.
					setRefreshViewHeight((int) (REFRESH_VIEW_HEIGHT + (height - REFRESH_VIEW_HEIGHT)
							* REFRESH_VIEW_HEIGHT * 1.0f / height));
				} else {
					setRefreshViewHeight(height);
				}
				changeState(STATE_RELEASE);
			} else {
				setRefreshViewHeight(height);
			}
		}
	}

	private void setRefreshViewHeight(int height) {
		// Skips relayout when the height is unchanged; 1 means collapsed, given as 1x1 params.
		if (mCurRefreshViewHeight != height) {
			if (height == 1) {
				mHeaderContainer.setLayoutParams(new LayoutParams(1, 1));
			} else {
				mHeaderContainer.setLayoutParams(new LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, height));
			}

			mCurRefreshViewHeight = height;
		}
	}

	private void changeState(int state) {
		switch (state) {
		// Loading pins the header open and idle collapses it, even when the state is unchanged;
		// the listener fires only on a real change.
		case STATE_LOADING:
			setRefreshViewHeight(REFRESH_VIEW_HEIGHT);
			break;
		case STATE_IDLE:
			setRefreshViewHeight(1);
			break;
		}

		if (mState != state) {
			mState = state;

			notifyStateChanged();
		}
	}

	/**
	 * 设置下拉刷新的列表。<br/>
	 * <b>Warning：</b>此方法会替换{@code list}的{@code ViewGroup.LayoutParams}。
	 */
	public void setList(ListView list) {
		if (mList != null) {
			removeView(mList);
		}

		// The list is detached from any former parent, forced to fill this view and appended below
		// the header.
		mList = list;

		if (mList.getParent() != null) {
			ViewGroup vg = (ViewGroup) mList.getParent();
			vg.removeView(mList);
		}

		mList.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		addView(mList);
	}

	public ListView getList() {
		return mList;
	}

	/**
	 * 设置下拉刷新的头，该头位于顶部，当下拉时逐渐显露出来
	 * 
	 * @param header
	 */
	public void setRefreshHeader(View header) {
		if (mHeaderView != null) {
			mHeaderContainer.removeView(mHeaderView);
		}

		if (header == null) {
			throw new RuntimeException(
					"Please supply a non-null header container.");
		}

		// Index 0 keeps the header first inside its container.
		mHeaderContainer.addView(header, 0);
		mHeaderView = header;
	}

	/**
	 * Can also be called from code: opens the header and reports STATE_LOADING.
	 */
	public void refresh() {
		changeState(STATE_LOADING);
	}

	/**
	 * 加载数据完成后的调用
	 */
	public void completeRefresh() {
		changeState(STATE_IDLE);
	}

	private void notifyStateChanged() {
		if (mOnChangeStateListener != null) {
			mOnChangeStateListener.onChangeState(this, mState);
		}
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mOnChangeStateListener = listener;
	}

	public interface OnChangeStateListener {
		public void onChangeState(PullRefreshContainerView container, int state);
	}
}
