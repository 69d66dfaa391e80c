/*
 * Shows a vote's title, deadline and a bar for each item, with the bar's width scaled by that
 * item's share of all votes. Each item is a map whose "num" is its vote count as a string and
 * whose "title" is its label. onCreate computes all widths first, then inflates one row per item,
 * coloured by its index.
 */
package com.cybozu.hrc.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybozu.hrc.R;
import com.cybozu.hrc.bean.VoteDetailBean;

import java.util.ArrayList;
import java.util.List;

public class VoteDetilDialog extends Dialog {

	private Context mcontext;
	private LayoutInflater mInflater;
	private VoteDetailBean mInfoBean;
	/**
	 * Letter labels and bar backgrounds are picked by item index.
	 */
	private String[] itemName = { "A", "B", "C", "D", "E" };
	private List<String> item_name_link;
	private List<Integer> barWidths ;
	private int[] colorArray={R.drawable.btn_green,R.drawable.btn_yellow,R.drawable.btn_blue,R.drawable.btn_purple,R.drawable.btn_red};
	private TextView titleV;
	private TextView deadlineV;
	private LinearLayout resultLayout;

	public VoteDetilDialog(Context context) {
		super(context);
		mcontext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		item_name_link = new ArrayList<String>();
		barWidths = new ArrayList<Integer>();
	}

	/**
	 * onCreate reads mInfoBean, which only this constructor sets.
	 */
	public VoteDetilDialog(Context context, int theme, VoteDetailBean bean) {
		super(context, theme);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mcontext = context;
		mInfoBean = new VoteDetailBean();
		mInfoBean = bean;
		item_name_link = new ArrayList<String>();
		barWidths = new ArrayList<Integer>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_detail);

		titleV = (TextView) findViewById(R.id.d_vote_title);
		titleV.setText(mInfoBean.getTitle());
		deadlineV = (TextView) findViewById(R.id.d_vote_dealine_dt);
		deadlineV.setText(mInfoBean.getDeadline());
		// The total vote count is the denominator for every bar's share.
		int allitemNum = 0;
        for (int i = 0; i < mInfoBean.getItem().size(); i++) {
			allitemNum += Integer.valueOf(mInfoBean.getItem().get(i).get("num"));
		}
		// Bar width: a base of 30 plus the item's share of the available width
		for (int i = 0; i < mInfoBean.getItem().size(); i++) {
			int barWidth = 30;
			// With no votes every bar stays at the base width. Multiplying before dividing keeps
			// integer precision, e.g. 2 votes of 4 with getWlenght 205 gives 30+2*200/4=130.
			if (allitemNum != 0) {
				barWidth += (Integer.valueOf(mInfoBean.getItem().get(i).get("num"))) * (mInfoBean.getWlenght() - 5) / allitemNum;
			}
			item_name_link.add(i, mInfoBean.getItem().get(i).get("title"));
			barWidths.add(i, barWidth);
		}
		resultLayout = (LinearLayout) findViewById(R.id.vote_result_layout);
		// One animation is shared by all bars; setFillAfter keeps its end state.
		Animation rotate = AnimationUtils.loadAnimation(mcontext,
				R.anim.vote);
		rotate.setFillAfter(true);
		for (int i = 0; i < barWidths.size(); i++) {
			View view = mInflater.inflate(R.layout.r_vote_item, null, false);
			TextView titleV = (TextView) view.findViewById(R.id.r_vote_item_id);
			titleV.setText(itemName[i] + ":" + item_name_link.get(i));

			TextView resultV = (TextView) view.findViewById(R.id.r_vote_item_content);
			resultV.setBackgroundDrawable(mcontext.getResources().getDrawable(colorArray[i]));		
			resultV.setText(mInfoBean.getItem().get(i).get("num"));
			ViewGroup.LayoutParams lp = resultV.getLayoutParams();
			// Height is a fixed 40 px; only the width varies by share.
			lp.height = 40;
			lp.width = barWidths.get(i);
			resultV.setLayoutParams(lp);		
			resultV.setPadding(0,0,0,0);
			resultV.setAnimation(rotate);
			resultLayout.addView(view);
		}
	}

}
