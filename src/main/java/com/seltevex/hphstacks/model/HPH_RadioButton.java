/*
 * Shows a title beside a checkbox image whose drawable reflects a checked flag held in this view.
 * Clicks on the checkbox area do not toggle the flag by themselves; a listener set through
 * setOnCheckboxClickedListener has to call setChecked.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;

public class HPH_RadioButton extends LinearLayout {
	public final String TAG = getClass().getSimpleName();

	private TextView tv_title;
	private ImageView iv_checkbox;
	private RelativeLayout rl_checkbox;

	private boolean checked = false;

	public HPH_RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		String title = "";
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HPHCustomView, 0, 0);

		try {
			// Index 8 of the HPHCustomView styleable holds the title; it is read before recycle,
			// which must come last.
			title = a.getString(8);
		} finally {
			a.recycle();
		}

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hph_cv_radio_button, this, true);

		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_checkbox = (ImageView) findViewById(R.id.iv_checkbox);
		rl_checkbox = (RelativeLayout) findViewById(R.id.rl_checkbox);

		this.setTitle(title);
		// Sets the unselected image at start, so the view matches the field's initial false.
		this.setChecked(false);

	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	/**
	 * Stores the flag and picks the selected or the base circle drawable, so isChecked and the
	 * image agree after this call.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		int id = R.drawable.ubi_image_button_profile_circle_base;
		if (checked) {
			id = R.drawable.ubi_image_button_profile_circle_base_selected;
		}
		iv_checkbox.setImageResource(id);
	}

	public boolean isChecked() {
		return checked;
	}

	public View getCheckboxView() {
		return rl_checkbox;
	}

	public void setOnCheckboxClickedListener(OnClickListener listener) {
		Log.d(TAG,  "setOnCheckboxClickedListener(): entry");
		rl_checkbox.setOnClickListener(listener);
	}
}
