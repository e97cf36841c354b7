/*
 * Builds a popup menu of article actions from the popup_more layout. Entries are hidden according
 * to the show flag and the article type. Every entry's click goes to one shared listener, which
 * has to tell the entries apart by view id. The window takes the caller's width and height and a
 * fully transparent background.
 */
package com.braremex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.braremex.activity.R;

@SuppressLint("InflateParams") 
public class PopUpMore extends PopupWindow {
	private View mainView;
	private LinearLayout layout_step;//步骤列表
	private LinearLayout layout_do;//去完成
	private LinearLayout layout_edit;//修改
	private LinearLayout layout_delete;//删除
	private LinearLayout layout_report;//举报

	@SuppressLint("InflateParams")
	public PopUpMore(Activity activity, View.OnClickListener itemOnclick, int width, int height, Boolean show, int articletype) {
		super(activity);
		mainView = LayoutInflater.from(activity).inflate(R.layout.popup_more, null);

		layout_step = (LinearLayout) mainView.findViewById(R.id.layout_step);
		layout_do = (LinearLayout) mainView.findViewById(R.id.layout_do);
		layout_edit = (LinearLayout) mainView.findViewById(R.id.layout_edit);
		layout_delete = (LinearLayout) mainView.findViewById(R.id.layout_delete);
		layout_report = (LinearLayout) mainView.findViewById(R.id.layout_report);

		// When show is false, the do, edit and delete entries are hidden, and step keeps whatever
		// visibility the layout gives it. The report entry's visibility is not changed anywhere
		// here.
		if(!show) {
			Log.e("dev01", "-----------!show = ");
			layout_do.setVisibility(View.GONE);
			layout_edit.setVisibility(View.GONE);
			layout_delete.setVisibility(View.GONE);
		} else {
			// Only type 1 shows the do entry, and only type 3 shows the step entry; for example,
			// type 3 shows step but hides do.
			if(articletype != 1) {
				layout_do.setVisibility(View.GONE);
			} else {
				layout_do.setVisibility(View.VISIBLE);
			}

			Log.e("dev01", "-----------articletype = " + articletype);

			if(3 == articletype) {
				layout_step.setVisibility(View.VISIBLE);
			} else {
				layout_step.setVisibility(View.GONE);
			}
		}

		// Click event for single item
		if(itemOnclick != null) {
			layout_step.setOnClickListener(itemOnclick);		//步骤列表
			layout_do.setOnClickListener(itemOnclick);			//去完成
			layout_edit.setOnClickListener(itemOnclick);		//修改
			layout_delete.setOnClickListener(itemOnclick);		//删除
			layout_report.setOnClickListener(itemOnclick);		//举报
		}

		setContentView(mainView);
		setWidth(width);
		setHeight(height);
		setAnimationStyle(R.style.AnimTools);
		// Color 0x0 is fully transparent, so only the inflated layout is drawn.
		setBackgroundDrawable(new ColorDrawable(0x0));
	}
}
