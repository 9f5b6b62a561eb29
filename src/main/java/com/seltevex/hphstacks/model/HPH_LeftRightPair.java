/*
 * Builds a two-text row from XML. The constructor reads text and optional colors from the
 * LeftRightPair styleable, inflates a layout holding a left and a right group, and then passes
 * those values in through the public setters. Every setter and getter looks up its TextView by id
 * on each call, so they work only after the inflate in the constructor has run.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;

public class HPH_LeftRightPair extends LinearLayout {
	private static final String TAG = "HPH_LeftRightPair";

	public HPH_LeftRightPair(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by position in the styleable array: 0 and 2 are the left and right
		// text, 1 and 3 the left and right colors.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LeftRightPair, 0, 0);
		String leftText = "";
		String rightText = "";
		// Color.WHITE doubles as the "no color given" marker
		int colorLeft = Color.WHITE;
		int colorRight = Color.WHITE;
		try {
			leftText = a.getString(0);
			rightText = a.getString(2);
			try {
				// A color is read only when its attribute is present, so the BLACK fallback is not
				// used. An unreadable value is logged and the color stays WHITE.
				if (a.hasValue(1) == true) {
					colorLeft = a.getColor(1, Color.BLACK);
				}
			}
			catch (Exception e) {
				Log.e(TAG, "get left color error " + e.toString());
				e.printStackTrace();
			}

			try {
				if (a.hasValue(3) == true) {
					colorRight = a.getColor(3, Color.BLACK);
				}
			}
			catch (Exception e) {
				Log.e(TAG, "get right color error " + e.toString());
				e.printStackTrace();
			}
		}
		finally {
			// Recycling in finally returns the array even if a read throws; the array must not be
			// used after this.
			a.recycle();
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hph_cv_left_right_pair, this, true);


		setLeftText(leftText);
		setRightText(rightText);
		// Because WHITE is the marker, an attribute set explicitly to white is ignored and the
		// layout's own text color remains.
		if (colorLeft != Color.WHITE) { try { setLeftTextColor(colorLeft); } catch (Exception e) { e.printStackTrace(); }}
		if (colorRight != Color.WHITE) { try { setRightTextColor(colorRight); } catch (Exception e) { e.printStackTrace(); }}
	}

	public void setLeftText(String text) {
		View linearLayout = findViewById(R.id.ll_left);
		TextView tv_left = linearLayout.findViewById(R.id.tv_left);
		tv_left.setText(text);
	}

	public void setRightText(String text) {
		View linearLayout = findViewById(R.id.ll_right);
		TextView tv_right = linearLayout.findViewById(R.id.tv_right);
		tv_right.setText(text);
	}

	public void setLeftTextColor(int color) {
		View linearLayout = findViewById(R.id.ll_left);
		TextView tv_left = linearLayout.findViewById(R.id.tv_left);
		tv_left.setTextColor(color);
	}

	public void setRightTextColor(int color) {
		View linearLayout = findViewById(R.id.ll_right);
		TextView tv_right = linearLayout.findViewById(R.id.tv_right);
		tv_right.setTextColor(color);
	}

	public void setBothTextColor(int color) {
		setLeftTextColor(color);
		setRightTextColor(color);
	}

	public TextView getLeftTextView() {
		View linearLayout = findViewById(R.id.ll_left);
		TextView tv_left = linearLayout.findViewById(R.id.tv_left);
		return tv_left;
	}

	public TextView getRightTextView() {
		// Finds tv_right anywhere in this view's tree, instead of going through ll_right first as
		// the other lookups do.
		TextView tv_right = findViewById(R.id.tv_right);
		return tv_right;
	}

	public LinearLayout.LayoutParams getLeftTextViewLayoutParams() {
		View linearLayout = findViewById(R.id.ll_left);
		TextView tv_left = linearLayout.findViewById(R.id.tv_left);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_left.getLayoutParams();
		return params;
	}
}
