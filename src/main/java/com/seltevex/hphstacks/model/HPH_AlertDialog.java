/*
 * Builds a dialog body from a layout with an optional title and content, a close button and a
 * column of option buttons made from a list of titles. create inflates the view, wraps it in an
 * AlertDialog that is shown at once, and stores that dialog so show, dismiss and setCancellable
 * can reach it. Those three calls need the stored dialog, so instances should come from create.
 * Setters return the view for chaining. Every click goes through one shared listener: the close
 * button dismisses unless a close listener is set, and each option button reports the index it was
 * built with.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.entity.response.HPH_Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HPH_AlertDialog extends RelativeLayout {
    public final String TAG = HPH_AlertDialog.class.getSimpleName();

    private Context context;

    // UI
    private TextView tv_title;
    private TextView tv_container_info;
    private TextView tv_content;
    private LinearLayout ll_buttons;
    private HPH_Button btn_close;

    /**
     * Set only through setAd; create fills it right after building the dialog.
     */
    private AlertDialog ad;

    /**
     * Option buttons in the order they were added, so a button's list position matches the index
     * stored on it.
     */
    private List<HPH_BlueButton> listBlueButtons = new ArrayList<>();

    private HPH_AlertDialogBlueButtonListener onBlueButtonClickedListener;
    private HPH_AlertDialogCloseButtonListener onCloseButtonClickedListener;

    public HPH_AlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hph_cv_alert_dialog, this, true);

        connectLayout();
    }

    /**
     * Everything starts hidden. setTitle and setContent reveal a text only when it is non-empty.
     * The close button stays INVISIBLE, keeping its space in the layout, until
     * setCloseButtonVisible(true).
     */
    private void connectLayout() {
        tv_title = findViewById(R.id.tv_title);
        tv_container_info = findViewById(R.id.tv_container_info);
        tv_content = findViewById(R.id.tv_content);
        ll_buttons = findViewById(R.id.ll_buttons);

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(onButtonClicked);

        tv_title.setVisibility(GONE);
        tv_container_info.setVisibility(GONE);
        tv_content.setVisibility(GONE);
        btn_close.setVisibility(INVISIBLE);
    }

    public AlertDialog getAd() {
        return ad;
    }

    public void setAd(AlertDialog ad) {
        this.ad = ad;
    }

    private boolean isNullOrEmpty(String contents) {
        return contents == null || "".equals(contents);
    }

    public HPH_AlertDialog setTitle(String title) {
        tv_title.setText(title);
        tv_title.setVisibility(isNullOrEmpty(title) ? GONE : VISIBLE);
        return this;
    }

    public HPH_AlertDialog setContent(String content) {
        tv_content.setText(content);
        tv_content.setVisibility(isNullOrEmpty(content) ? GONE : VISIBLE);
        return this;
    }

    public HPH_AlertDialog setCloseButtonVisible(boolean visible) {
        btn_close.setVisibility(visible ? VISIBLE : INVISIBLE);
        return this;
    }

    /**
     * Acts on the stored dialog directly, so it must follow create or setAd.
     */
    public HPH_AlertDialog setCancellable(boolean cancellable) {
        ad.setCanceledOnTouchOutside(cancellable);
        ad.setCancelable(cancellable);
        return this;
    }

    /**
     * Rebuilds the option buttons from scratch and replaces the option listener, even when the new
     * listener is null. A null list leaves no buttons at all.
     */
    public HPH_AlertDialog setButtons(List<String> buttons, HPH_AlertDialogBlueButtonListener onBlueButtonClickedListener) {
        this.onBlueButtonClickedListener = onBlueButtonClickedListener;

        ll_buttons.removeAllViews();
        listBlueButtons.clear();

        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                String buttonTitle = buttons.get(i);
                HPH_BlueButton btn = new HPH_BlueButton(context, null);
                btn.setText(buttonTitle);
                // This index is how the click handler tells the listener which option was chosen.
                btn.setSecretIndex(i);
                btn.setOnClickListener(onButtonClicked);

                // The button must be added before setMargins runs, because setMargins casts its
                // layout params to the LinearLayout kind the parent assigns on add.
                ll_buttons.addView(btn);
                listBlueButtons.add(btn);

                /* set bottom margin for buttons, except for the last button */
                if (i != buttons.size() - 1) {
                    btn.setMargins(0, 0, 0, 30);
                }
            }
        }

        return this;
    }

    /**
     * Makes any option button simply dismiss the dialog. setButtons overwrites the listener, so
     * this must be called after setButtons.
     */
    public void setClickAnyBlueButtonDismissListener(){
        onBlueButtonClickedListener = new HPH_AlertDialogBlueButtonListener() {
            @Override
            public void onBlueButtonClicked(int idx) {
                dismiss();
            }
        };
    }

    /**
     * Replaces all options with one untitled button in its loading state, which also disables it.
     * The listener is cleared, so a click would be ignored anyway.
     */
    public HPH_AlertDialog showLoading() {
        setButtons(Arrays.asList(""), null);
        HPH_BlueButton loadingButton = getButton(0);
        if (loadingButton != null)
            loadingButton.setLoading(true);

        return this;
    }

    public HPH_AlertDialog setOnBlueButtonClickedListener(final HPH_AlertDialogBlueButtonListener onBlueButtonClickedListener) {
        this.onBlueButtonClickedListener = onBlueButtonClickedListener;
        return this;
    }

    public HPH_AlertDialog setOnCloseButtonClickedListener(final HPH_AlertDialogCloseButtonListener onCloseButtonClickedListener) {
        this.onCloseButtonClickedListener = onCloseButtonClickedListener;
        return this;
    }

    /**
     * With no close listener, the shared click handler falls back to dismiss.
     */
    public void setDefaultOnCloseButtonAction() {
        setOnCloseButtonClickedListener(null);
    }

    /**
     * Shows the response's error text, or "Unknown error" for a null response, with one OK button
     * that dismisses the dialog. The title is left as it was.
     */
    public void updateWithResponseError(HPH_Response response) {
        setContent(response != null ? response.getErrorMessage() : "Unknown error")
                .setButtons(Arrays.asList(context.getString(R.string.ok)), null)
                .setClickAnyBlueButtonDismissListener();
    }

    /**
     * Same single dismissing OK button, with the connection error string as content.
     */
    public void updateWithConnectionError() {
        setContent(context.getString(R.string.connection_error))
                .setButtons(Arrays.asList(context.getString(R.string.ok)), null)
                .setClickAnyBlueButtonDismissListener();
    }

    public TextView getTitleView() {
        return tv_title;
    }

    public TextView getMessageView() {
        return tv_content;
    }

    public Button getCloseButtonView() {
        return btn_close;
    }

    /**
     * Returns null for an index past the end instead of throwing.
     */
    public HPH_BlueButton getOptionButton(int index) {
        return index < listBlueButtons.size() ? listBlueButtons.get(index) : null;
    }

    public TextView getOptionButtonTextView(int index) {
        HPH_BlueButton blueButton = getOptionButton(index);
        return blueButton != null ? blueButton.getText() : null;
    }

    private HPH_BlueButton getButton(int index) {
        return index >= listBlueButtons.size() ? null : listBlueButtons.get(index);
    }

    public void show() {
        ad.show();
    }

    public void dismiss() {
        ad.dismiss();
    }

    /**
     * The builder's show() displays the dialog immediately, so callers configure a dialog that is
     * already on screen.
     */
    public static HPH_AlertDialog create(Context context) {
        HPH_AlertDialog custom = new HPH_AlertDialog(context, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(custom);
        AlertDialog dialog = dialogBuilder.show();
        custom.setAd(dialog);
        return custom;
    }

    private View.OnClickListener onButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compared by identity, because the close button and all option buttons share this
            // listener.
            if (view == btn_close) {
                if (onCloseButtonClickedListener != null) {
                    onCloseButtonClickedListener.onCloseButtonClicked();
                } else {
                    dismiss();
                }
            } else if (view instanceof HPH_BlueButton) {
                HPH_BlueButton bb = (HPH_BlueButton) view;
                Log.d(TAG, "Clicked " + bb.getSecretIndex());
                if (onBlueButtonClickedListener != null) {
                    onBlueButtonClickedListener.onBlueButtonClicked(bb.getSecretIndex());
                }
            }
        }
    };

    public interface HPH_AlertDialogBlueButtonListener {
        void onBlueButtonClicked(int optionIndex);
    }

    public interface HPH_AlertDialogCloseButtonListener {
        void onCloseButtonClicked();
    }
}
