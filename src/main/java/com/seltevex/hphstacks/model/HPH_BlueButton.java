/*
 * A custom button built from a layout holding a label, an error icon and hint, and a loading
 * overlay with a spinning image. setState is the single place that maps a state to the enabled
 * flag and a background color. setBackgroundColor is redirected to the inner layout so that color
 * lands on the visible button body. setLoading and setErrorState swap which children are visible
 * and then call setState. The constructor installs a touch listener that recolors the body while
 * pressed, and secretIndex carries the option position set by the dialog.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.manager.HPH_Animation;

public class HPH_BlueButton extends FrameLayout {
    public final String TAG = HPH_BlueButton.class.getSimpleName();

    private Context context;

    // UI
    private TextView tv_btn_name;
    private RelativeLayout rl_custom_btn;
    private ImageView iv_err_icon;
    private TextView tv_err_hint;
    private FrameLayout fl_loading;
    private ImageView iv_loading;

    /**
     * Stays -1 unless a dialog assigns the button's position in its option list.
     */
    private int secretIndex = -1;        // set by AlertDialog

    // animations
    private RotateAnimation rotateAnimation;

    public HPH_BlueButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hph_cv_blue_button, this, true);

        connectLayout();
        postInit();
    }

    private void connectLayout() {
        tv_btn_name = findViewById(R.id.tv_btn_name);
        rl_custom_btn = findViewById(R.id.rl_custom_btn);
        iv_err_icon = findViewById(R.id.iv_err_icon);
        tv_err_hint = findViewById(R.id.tv_err_hint);
        fl_loading = findViewById(R.id.fl_loading);
        iv_loading = findViewById(R.id.iv_loading);
    }

    private void postInit() {
        setDefaultOnTouchListener();
    }

    /**
     * On press, switches to the pressed background and blue text. On release or cancel, it goes
     * back to the blue body with white text. Returning false leaves the event unconsumed, so
     * normal click handling still fires.
     */
    public void setDefaultOnTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rl_custom_btn.setBackgroundResource(R.drawable.pressed_button_background);
                    tv_btn_name.setTextColor(context.getResources().getColor(R.color.highlight_blue));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    rl_custom_btn.setBackgroundResource(R.color.highlight_blue);
                    tv_btn_name.setTextColor(context.getResources().getColor(R.color.white_dnm));
                }
                return false;
            }
        });
    }

    /**
     * Removes the pressed-state recoloring; clicks themselves still work.
     */
    public void clearOnTouchListener() {
        setOnTouchListener(null);
    }

    public void setText(String text) {
        tv_btn_name.setText(text);
    }

    public int getSecretIndex() {
        return secretIndex;
    }

    public void setSecretIndex(int secretIndex) {
        this.secretIndex = secretIndex;
    }

    /**
     * Turning loading on disables the button through LOADING and keeps the started animation so
     * that turning loading off can stop it. Turning it off returns to NORMAL, which re-enables the
     * button.
     */
    public void setLoading(boolean l) {
        if (l) {
            setState(ButtonState.LOADING);
            fl_loading.setVisibility(VISIBLE);
            rotateAnimation = HPH_Animation.startRotateAnimation(iv_loading);
        } else {
            setState(ButtonState.NORMAL);
            fl_loading.setVisibility(GONE);
            HPH_Animation.stopAnimation(rotateAnimation);
        }
    }

    private boolean isShowingErrorMessage() {
        return iv_err_icon.getVisibility() == VISIBLE;
    }

    /**
     * Only the first call while the error icon is visible sets the message; later calls keep the
     * earlier text. errMsg is upper-cased, so "timeout" shows as "TIMEOUT", and it must not be
     * null.
     */
    public void showErrorMessage(String errMsg) {
        if (isEnabled()) {
            setEnabled(false);
        }

        if (!isShowingErrorMessage()) {
            setErrorState(true, errMsg.toUpperCase());
        }
    }

    /**
     * Leaving the error state resets to NORMAL, which re-enables the button even if it was
     * disabled before the error.
     */
    public void setErrorState(boolean state, String message) {
        if (state) {
            tv_err_hint.setText(message);
            tv_err_hint.setVisibility(VISIBLE);
            tv_btn_name.setVisibility(GONE);
            iv_err_icon.setVisibility(VISIBLE);
            setState(ButtonState.ERROR);
        } else {
            tv_err_hint.setText(message);
            tv_err_hint.setVisibility(GONE);
            tv_btn_name.setVisibility(VISIBLE);
            iv_err_icon.setVisibility(GONE);
            setState(ButtonState.NORMAL);
        }
    }

    /**
     * Only NORMAL enables the button. The other three states disable it and differ only in color.
     */
    public void setState(ButtonState state) {
        switch (state) {
            case NORMAL:
                setEnabled(true);
                setBackgroundColor(getResources().getColor(R.color.highlight_blue));
                break;
            case LOADING:
                setEnabled(false);
                setBackgroundColor(getResources().getColor(R.color.highlight_blue));
                break;
            case ERROR:
                setEnabled(false);
                setBackgroundColor(getResources().getColor(R.color.hph_red));
                break;
            case DISABLE:
                setEnabled(false);
                setBackgroundColor(getResources().getColor(R.color.grey_fill));
                break;
        }
    }

    /**
     * Redirected to the inner layout, so background changes paint the button body rather than this
     * frame.
     */
    @Override
    public void setBackgroundColor(int color) {
        rl_custom_btn.setBackgroundColor(color);
    }

    /**
     * Works only once the button sits in a LinearLayout, because the cast expects that parent's
     * layout params.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
    }

    /**
     * Returns the label view itself, not its text.
     */
    public TextView getText() {
        return tv_btn_name;
    }

    public TextView getErrorText() {
        return tv_err_hint;
    }

    public enum ButtonState {
        NORMAL, LOADING, ERROR, DISABLE
    }
}
