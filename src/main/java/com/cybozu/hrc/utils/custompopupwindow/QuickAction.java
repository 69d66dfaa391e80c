package com.cybozu.hrc.utils.custompopupwindow;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cybozu.hrc.R;

/**
 * A popup menu shown next to an anchor view. Orientation 0 lays the items out in a row
 * (popup_horizontal, action_item_horizontal), 1 in a column (popup_vertical,
 * action_item_vertical). A click on an item reports its position and action id and closes the
 * popup.
 */
public class QuickAction {

	private static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/** The items in the order they were added; callers clear it with mTrack to rebuild a menu. */
	public List<ActionItem> actionItems = new ArrayList<ActionItem>();
	/** The layout that holds the item views. */
	public ViewGroup mTrack;
	/** Position the next added item reports to the listener. */
	public int mChildPos;
	/** Index in mTrack where the next item view goes. */
	public int mInsertPos;

	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private View mRootView;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private int mOrientation;
	private OnActionItemClickListener mItemClickListener;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);
		mRootView = mInflater.inflate(mOrientation == VERTICAL ? R.layout.popup_vertical
				: R.layout.popup_horizontal, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);

		mWindow = new PopupWindow(context);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// Without a background the old PopupWindow does not close on a touch outside it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setContentView(mRootView);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);

		View container = mInflater.inflate(mOrientation == VERTICAL ? R.layout.action_item_vertical
				: R.layout.action_item_horizontal, null);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (action.getIcon() != null) {
			img.setImageDrawable(action.getIcon());
		} else {
			img.setVisibility(View.GONE);
		}
		if (action.getTitle() != null) {
			text.setText(action.getTitle());
		} else {
			text.setVisibility(View.GONE);
		}

		final int pos = mChildPos;
		final int actionId = action.getActionId();
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				mWindow.dismiss();
			}
		});
		container.setFocusable(true);
		container.setClickable(true);

		mTrack.addView(container, mInsertPos);
		mChildPos++;
		mInsertPos++;
	}

	/**
	 * Shows the popup below the anchor, or above it when there is more room above, with the
	 * arrow pointing at the anchor's centre.
	 */
	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int anchorCenterX = location[0] + anchor.getWidth() / 2;
		int anchorTop = location[1];
		int anchorBottom = location[1] + anchor.getHeight();

		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		boolean onTop = anchorTop > screenHeight - anchorBottom;

		ImageView arrow = onTop ? mArrowDown : mArrowUp;
		(onTop ? mArrowUp : mArrowDown).setVisibility(View.GONE);
		arrow.setVisibility(View.VISIBLE);

		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = Math.min(mRootView.getMeasuredWidth(), screenWidth);
		int rootHeight = mRootView.getMeasuredHeight();

		int x = Math.max(0, Math.min(anchorCenterX - rootWidth / 2, screenWidth - rootWidth));
		int y = onTop ? anchorTop - rootHeight : anchorBottom;

		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		param.leftMargin = Math.max(0, anchorCenterX - x - arrow.getMeasuredWidth() / 2);
		arrow.setLayoutParams(param);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
