/*
 * Static helpers that fill in, read and restyle compound views by finding their children through
 * fixed ids such as et_content, tv_label, tv_selected, tv_btn_name and the iv_ icon slots. Callers
 * pass the root of an inflated compound view, and children are looked up again on each call, so no
 * state is kept between calls apart from the listeners attached to the views. Most methods wrap
 * their work in a catch-all that logs and then returns a default such as null, an empty string or
 * nothing, so a missing child or a wrong view type does not reach the caller. setEditTextDeleteGa,
 * setBlueButtonErrorState, showErrorInBlueButton and getRelativeTop have no such catch. The later
 * methods build a container-position preview and a container detail card from appointment and
 * damage-code data.
 */
package com.seltevex.hphstacks.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.entity.truckManifest.HPH_Appointment;
import com.seltevex.hphstacks.entity.truckManifest.HPH_DamageCodes;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.manager.HPH_Appconfig;
import com.seltevex.hphstacks.model.HPH_LeftRightPair;
import com.seltevex.hphstacks.model.HPH_TMConfigImage;
import com.seltevex.hphstacks.model.HPH_TextViewLight;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and no fields apart from the log tag. The same id can be reached
 * through differently named helpers; for example, getEditTextLabel, getLabel and getDropdownLabel
 * all return the tv_label child.
 */
public class HPH_CustomViewHelper {

    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "HPH_CustomViewHelper";

    /**
     * Chooses one of the four optional icon slots of a compound view: error maps to iv_error, tick
     * to iv_tick, delete to iv_delete and custom to iv_custom.
     */
    public enum CVIcon {
        error, tick, delete, custom
    }

    /// <param name="textWatcher">could be null</param>
    public static void setEditText(final View customView, String hint, boolean needUpperCase, TextWatcher textWatcher) {
        try {
            setEditTextLabel(customView, hint);
            final EditText et_content = (EditText) customView.findViewById(R.id.et_content);
            // The filter array is replaced rather than appended to, so passing false removes an
            // AllCaps filter left by an earlier call with true.
            if (needUpperCase) {
                et_content.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            } else {
                et_content.setFilters(new InputFilter[]{});
            }

            // A null watcher is skipped here instead of being passed to addTextChangedListener.
            if (textWatcher != null) {
                et_content.addTextChangedListener(textWatcher);
            }

            ImageView iv_delete = (ImageView) customView.findViewById(R.id.iv_delete);

            // Not every layout has a delete icon, so its absence is allowed and the rest of the
            // setup still applies.
            if (iv_delete != null) {
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Delete Content for edittext");
                        et_content.setText("");
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "setEditText(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Variant of the delete wiring in setEditText that also reports a touch through
     * HPH_Appconfig.setga with the given category and label before it clears the text. A null view
     * is ignored, but there is no catch, so a wrong child type throws to the caller.
     */
    public static void setEditTextDeleteGa(final View customView, final String category, final String label) {
        if (customView != null) {
            ImageView iv_delete;
            final EditText et_content = (EditText) customView.findViewById(R.id.et_content);
            iv_delete = (ImageView) customView.findViewById(R.id.iv_delete);
            if (iv_delete != null) {
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.d(TAG, "Delete Content for edittext");
                        // The report is sent before the text is cleared, so it is sent even when
                        // the field is already empty.
                        HPH_Appconfig.setga(category, HPH_Appconfig.ga_action_touch, label);
                        et_content.setText("");
                    }
                });
            }
        }
    }

    /**
     * Writes the height, in pixels, straight into the existing layout params of the et_row child.
     * Any ClassCastException or NullPointerException from the lookup is logged and swallowed.
     */
    public static void setEditTextRowHeight(final View customView, int height) {
        try {
            RelativeLayout et_row = (RelativeLayout) customView.findViewById(R.id.et_row);
            ViewGroup.LayoutParams lp = et_row.getLayoutParams();
            lp.height = height;

        } catch (Exception e) {
            Log.e(TAG, "setEditTextRowHeight(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets the text of the tv_label child; a null view or a missing label is logged, and the call
     * does nothing else.
     */
    public static void setEditTextLabel(final View customView, String text) {
        try {
            TextView tv_label = (TextView) customView.findViewById(R.id.tv_label);
            tv_label.setText(text);
        } catch (Exception e) {
            Log.e(TAG, "setEditTextLabel(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the tv_label child. The result is null when the child is absent, because
     * findViewById returns null, and also when the lookup throws.
     */
    public static TextView getEditTextLabel(final View customView) {

        try {
            return ((TextView) customView.findViewById(R.id.tv_label));
        } catch (Exception e) {
            Log.e(TAG, "getEditTextLabel(): " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as getEditTextLabel under a more general name, for compound views that are not
     * edit fields.
     */
    public static TextView getLabel(final View customView) {

        try {
            return ((TextView) customView.findViewById(R.id.tv_label));
        } catch (Exception e) {
            Log.e(TAG, "getLabel(): " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Turns keyboard editing on or off for the et_content child. Clickable is set to the opposite
     * of editable, so a read-only field still takes taps, and an editable one relies on focus
     * instead.
     */
    public static void setEditTextEditable(final View customView, boolean editable) {
        try {
            EditText et_content = (EditText) customView.findViewById(R.id.et_content);
            et_content.setFocusable(editable);
            et_content.setCursorVisible(editable);
            et_content.setClickable(!editable);
            et_content.setFocusableInTouchMode(editable);
        } catch (Exception e) {
            Log.e(TAG, "setEditTextEditable(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the et_content child cast to EditText, or null if it is missing or the lookup fails.
     */
    public static EditText getEditText(final View customView) {

        try {
            return ((EditText) customView.findViewById(R.id.et_content));
        } catch (Exception e) {
            Log.e(TAG, "getEditText(): " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a CVIcon to its ImageView. A null type makes the switch throw a
     * NullPointerException, which is caught, so the method returns null.
     */
    public static ImageView getEditTextIcon(final View customView, CVIcon type) {
        try {
            ImageView currentView = null;
            switch (type) {
                case error:

                    currentView = (ImageView) customView.findViewById(R.id.iv_error);
                    break;

                case tick:

                    currentView = (ImageView) customView.findViewById(R.id.iv_tick);
                    break;

                case delete:

                    currentView = (ImageView) customView.findViewById(R.id.iv_delete);
                    break;

                case custom:

                    currentView = (ImageView) customView.findViewById(R.id.iv_custom);
                    break;

            }
            return currentView;

        } catch (Exception e) {
            Log.e(TAG, "getEditTextIcon(): " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows or hides one icon slot. Hidden icons use GONE, so they free their space in the layout
     * instead of leaving a gap.
     */
    public static void setEditTextIconVisible(final View customView, CVIcon type, boolean visible) {
        try {
            ImageView currentView = null;
            switch (type) {
                case error:

                    currentView = (ImageView) customView.findViewById(R.id.iv_error);
                    break;

                case tick:

                    currentView = (ImageView) customView.findViewById(R.id.iv_tick);
                    break;

                case delete:

                    currentView = (ImageView) customView.findViewById(R.id.iv_delete);
                    break;

                case custom:

                    currentView = (ImageView) customView.findViewById(R.id.iv_custom);
                    break;

            }
            // A slot that the layout does not contain resolves to null and is skipped without an
            // error.
            if (currentView != null) {
                currentView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "setEditTextIconVisible(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Puts the drawable into iv_custom and shows it.
     */
    public static void setEditTextCustomIcon(final View customView, Drawable d) {
        try {
            ImageView iv_custom = (ImageView) customView.findViewById(R.id.iv_custom);
            iv_custom.setImageDrawable(d);
            // A null drawable hides the slot with INVISIBLE, not GONE, so the row keeps its width
            // and its other children do not shift.
            iv_custom.setVisibility(d == null ? View.INVISIBLE : View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "setEditTextCustomIcon(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets placeholder text on et_content without changing its content.
     */
    public static void setEditTextHint(final View customView, String text) {
        try {
            EditText et_content = (EditText) customView.findViewById(R.id.et_content);
            et_content.setHint(text);
        } catch (Exception e) {
            Log.e(TAG, "setEditTextHint(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Replaces the field content; any text watchers attached through setEditText are notified of
     * the change.
     */
    public static void setEditTextContent(final View customView, String text) {
        try {
            EditText et_content = (EditText) customView.findViewById(R.id.et_content);
            et_content.setText(text);
        } catch (Exception e) {
            Log.e(TAG, "setEditTextContent(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Reads the current text of et_content and returns it as a String.
     */
    public static String getEditTextContent(final View customView) {
        // Starts as the empty string so that a missing or wrong view gives "" rather than null.
        String result = "";
        try {
            EditText et_content = (EditText) customView.findViewById(R.id.et_content);
            result = et_content.getText().toString();
        } catch (Exception e) {
            Log.e(TAG, "getEditTextContent(): " + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Switches the field between error and normal looks. The inner field and the outer container
     * are styled separately, and false restores white on both.
     */
    public static void setEditTextIsErrorState(final View customView, boolean errorStat) {
        try {
            Context context = customView.getContext();
            View et_content = customView.findViewById(R.id.et_content);

            // getColor with a resource id looks the color up in the current theme's resources,
            // rather than passing the resource id itself as a color.
            et_content.setBackgroundColor(context.getResources().getColor(errorStat ? R.color.error_field_body : R.color.white));

            if (errorStat) {
                // In the error state the container gets a drawable background, and in the normal
                // state a plain white color, so each call fully overwrites the other.
                customView.setBackgroundResource(R.drawable.error_text_field_background);
            } else {
                customView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }


        } catch (Exception e) {
            Log.e(TAG, "setEditTextIsErrorState(): " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Writes the message into tv_label and shows the whole view only when there is a message.
     */
    public static void setCustomViewError(View customView, String error) {
        try {
            TextView tvError = (TextView) customView.findViewById(R.id.tv_label);
            tvError.setText(error);
            // Both null and "" count as no error; for example, setCustomViewError(v, "") sets
            // empty text and hides v with GONE.
            if (error == null || error.equals("")) {
                customView.setVisibility(View.GONE);
            } else {
                customView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "setCustomViewError(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Dropdowns reuse the tv_label id for their title, so this writes to the same child as
     * setEditTextLabel.
     */
    public static void setDropdownTitle(final View customView, String text) {
        try {

            TextView tvTitle = (TextView) customView.findViewById(R.id.tv_label);
            tvTitle.setText(text);
        } catch (Exception e) {
            Log.e(TAG, "setDropdownTitle(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Expects a resolved ARGB color, not a color resource id.
     */
    public static void setDropdownTitleColor(final View customView, int color) {
        try {
            TextView tvTitle = (TextView) customView.findViewById(R.id.tv_label);
            tvTitle.setTextColor(color);
        } catch (Exception e) {
            Log.e(TAG, "setDropdownTitleColor(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same id mapping and GONE-on-hide rule as setEditTextIconVisible, applied to dropdown
     * layouts.
     */
    public static void setDropdownIconVisible(final View customView, CVIcon type, boolean visible) {
        try {
            ImageView currentView = null;
            switch (type) {
                case error:

                    currentView = (ImageView) customView.findViewById(R.id.iv_error);
                    break;

                case tick:

                    currentView = (ImageView) customView.findViewById(R.id.iv_tick);
                    break;

                case delete:

                    currentView = (ImageView) customView.findViewById(R.id.iv_delete);
                    break;

                case custom:

                    currentView = (ImageView) customView.findViewById(R.id.iv_custom);
                    break;

            }
            if (currentView != null) {
                currentView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "setDropdownIconVisible(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Shows iv_custom in both branches; the drawable is replaced only when one is given, so a null
     * drawable leaves the image it already had.
     */
    public static void setDropdownCustomIcon(final View customView, Drawable d) {
        try {
            ImageView iv_custom = (ImageView) customView.findViewById(R.id.iv_custom);
            if (d == null) {
                iv_custom.setVisibility(View.VISIBLE);
            } else {
                iv_custom.setImageDrawable(d);
                iv_custom.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(TAG, "setDropdownCustomIcon(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Writes the chosen value into the tv_selected child, which is separate from the tv_label
     * title.
     */
    public static void setDropdownSelectedText(final View customView, String text) {
        try {
            TextView tvSelected = (TextView) customView.findViewById(R.id.tv_selected);
            tvSelected.setText(text);
        } catch (Exception e) {
            Log.e(TAG, "setDropdownSelectedText(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the tv_selected child, or null on failure, so callers can change its text or style
     * directly.
     */
    public static TextView getDropdownSelectedText(final View customView) {

        try {
            return ((TextView) customView.findViewById(R.id.tv_selected));
        } catch (Exception e) {
            Log.e(TAG, "getDropdownSelectedText(): " + e.toString());
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Same tv_label lookup as getLabel, named for dropdown callers.
     */
    public static TextView getDropdownLabel(final View customView) {

        try {
            return ((TextView) customView.findViewById(R.id.tv_label));
        } catch (Exception e) {
            Log.e(TAG, "getDropdownLabel(): " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects a resolved color int, as with setDropdownTitleColor.
     */
    public static void setDropdownSelectedTextColor(final View customView, int color) {
        try {
            TextView tvSelected = (TextView) customView.findViewById(R.id.tv_selected);
            tvSelected.setTextColor(color);
        } catch (Exception e) {
            Log.e(TAG, "setDropdownSelectedTextColor(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Colors the whole root view, not only its trigger area, so it can override the white set by
     * setDropdownIsErrorState.
     */
    public static void setDropdownBackgroundColor(final View customView, int backgroundColor) {
        try {
            customView.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            Log.e(TAG, "setDropdownBackgroundColor(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Swaps the triangle image: the dark version when expanded and the light grey one when
     * collapsed. The rotation of the image does not change.
     */
    public static void setDropdownExpanded(final View customView, boolean expanded) {
        try {
            ImageView img_triangle = (ImageView) customView.findViewById(R.id.img_triangle);
            if (expanded) {
                img_triangle.setImageResource(R.drawable.ubi_image_button_down_triangle);
            } else {
                img_triangle.setImageResource(R.drawable.ubi_image_button_down_triangle_light_grey);
            }
        } catch (Exception e) {
            Log.e(TAG, "setDropdownExpanded(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Takes a raw View visibility constant (VISIBLE, INVISIBLE or GONE) and passes it on
     * unchanged.
     */
    public static void setDropdownTriangleVisible(final View customView, int visibility) {
        try {
            ImageView img_triangle = (ImageView) customView.findViewById(R.id.img_triangle);
            img_triangle.setVisibility(visibility);
        } catch (Exception e) {
            Log.e(TAG, "setDropdownTriangleVisible(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * In the error state the trigger gets the error drawable and the bottom border is hidden; the
     * normal state brings both back.
     */
    public static void setDropdownIsErrorState(final View customView, boolean errorStat) {
        try {
            Context context = customView.getContext();

            View ll_bottom_border = customView.findViewById(R.id.ll_bottom_border);
            // INVISIBLE keeps the border's space, so the row height does not jump when the error
            // state changes.
            ll_bottom_border.setVisibility(errorStat ? View.INVISIBLE : View.VISIBLE);
            View ll_dropdown_trigger = customView.findViewById(R.id.ll_dropdown_trigger);
            if (errorStat) {
                ll_dropdown_trigger.setBackgroundResource(R.drawable.error_text_field_background);
            } else {
                ll_dropdown_trigger.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            Log.e(TAG, "setDropdownIsErrorState(): " + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Styles one list row by its tv_item child: a selected row gets the blue tab background with
     * white text, and any other row gets the plain tab with grey text.
     */
    public static void setDropdownItemHighlighted(final View customView, boolean selected) {
        try {
            Context context = customView.getContext();
            if (selected) {
                customView.findViewById(R.id.tv_item).setBackgroundResource(R.drawable.tab_blue_btn);
                ((TextView) (customView.findViewById(R.id.tv_item))).setTextColor(context.getResources().getColor(R.color.white_dnm));
            } else {
                customView.findViewById(R.id.tv_item).setBackgroundResource(R.drawable.tab_btn);
                ((TextView) (customView.findViewById(R.id.tv_item))).setTextColor(context.getResources().getColor(R.color.reg_text_grey_1));
            }
        } catch (Exception e) {
            Log.e(TAG, "setDropdownItemHighlighted(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The view passed in must be a LinearLayout whose direct children are dropdown rows; otherwise
     * the cast fails and the error is logged.
     */
    public static void setDropdownItemAllNotHighlighted(final View customView) {
        try {
            LinearLayout ll_container = ((LinearLayout) customView);
            // Each child is cleared on its own. A child without tv_item is logged inside
            // setDropdownItemHighlighted, and the loop then moves on to the next child.
            for (int i = 0; i < ll_container.getChildCount(); i++) {
                setDropdownItemHighlighted(ll_container.getChildAt(i), false);
            }

        } catch (Exception e) {
            Log.e(TAG, "setDropdownItemAllNotHighlighted(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets the caption of a blue button through its tv_btn_name child.
     */
    public static void setBlueButtonText(final View customView, String text) {
        try {
            TextView tv_btn_name = (TextView) customView.findViewById(R.id.tv_btn_name);
            tv_btn_name.setText(text);
        } catch (Exception e) {
            Log.e(TAG, "setBlueButtonText(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Adds a pressed look to a blue button on touch down and restores the blue normal look on
     * release or cancel. The listener replaces any touch listener that was set before.
     */
    public static void setBlueButtonOnTouch(final View oCustomView) {
        try {
            final TextView tv_btn_name = (TextView) oCustomView.findViewById(R.id.tv_btn_name);
            final Context context = oCustomView.getContext();

            oCustomView.setOnTouchListener(new View.OnTouchListener() {
                                               @Override
                                               public boolean onTouch(View v, MotionEvent event) {
                                                   // getAction is compared without masking, so only
                                                   // these three plain actions change the look; moves
                                                   // and other events leave it as it is.
                                                   if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                       oCustomView.setBackgroundResource(R.drawable.pressed_button_background);
                                                       tv_btn_name.setTextColor(context.getResources().getColor(R.color.highlight_blue));
                                                   } else if (event.getAction() == MotionEvent.ACTION_UP
                                                           || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                                       oCustomView.setBackgroundResource(R.color.highlight_blue);
                                                       tv_btn_name.setTextColor(context.getResources().getColor(R.color.white_dnm));
                                                   }
                                                   // Returning false leaves the event unconsumed, so
                                                   // the view's own click handling still runs after the
                                                   // restyle.
                                                   return false;
                                               }
                                           }
            );
        } catch (Exception e) {
            Log.e(TAG, "setBlueButtonOnTouch(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Sets a raw color int on the root. The log message in the catch carries the
     * setBlueButtonOnTouch name.
     */
    public static void setBlueButtonBackground(final View oCustomView, int color) {
        try {
            Log.d(TAG, "setBlueButtonBackground(): color = " + color);
            oCustomView.setBackgroundColor(color);
        } catch (Exception e) {
            Log.e(TAG, "setBlueButtonOnTouch(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Switches a blue button between error and normal modes: the error mode shows the hint text
     * and icon on red and hides the caption, and the normal mode does the reverse on blue. No
     * catch is present, so a missing child throws to the caller.
     */
    public static void setBlueButtonErrorState(final View customView, boolean errorStat, String error) {

        // All three children must exist in the layout, because each one is used in both branches.
        ImageView iv_err_icon = (ImageView) customView.findViewById(R.id.iv_err_icon);
        TextView tv_err_hint = (TextView) customView.findViewById(R.id.tv_err_hint);
        TextView tv_btn_name = (TextView) customView.findViewById(R.id.tv_btn_name);

        Context context = customView.getContext();

        if (errorStat) {
            // The text is written in both branches, so returning to the normal mode also replaces
            // the hidden hint with the given value.
            tv_err_hint.setText(error);

            tv_err_hint.setVisibility(View.VISIBLE);
            tv_btn_name.setVisibility(View.GONE);
            customView.setBackgroundColor(context.getResources().getColor(R.color.hph_red));
            iv_err_icon.setVisibility(View.VISIBLE);
        } else {
            tv_err_hint.setText(error);

            tv_err_hint.setVisibility(View.GONE);
            tv_btn_name.setVisibility(View.VISIBLE);
            customView.setBackgroundColor(context.getResources().getColor(R.color.highlight_blue));
            iv_err_icon.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the button into error mode unless it already is, then disables it.
     */
    public static void showErrorInBlueButton(View oCustomView, String error) {
        if (!getBlueButtonIsInErrorState(oCustomView)) {
            // The message is upper-cased before display, so error must not be null when the button
            // is not already in error mode; the existing text is kept when it is.
            HPH_CustomViewHelper.setBlueButtonErrorState(oCustomView, true, error.toUpperCase());
        }
        // Disabling happens even when the button was already in error mode, so a repeated call
        // still leaves the button disabled.
        oCustomView.setEnabled(false);
    }

    /**
     * Reads the error mode back from the button, using the error icon's visibility as the flag
     * that setBlueButtonErrorState sets.
     */
    public static boolean getBlueButtonIsInErrorState(final View customView) {
        // Starts as true and is kept when the lookup throws, so a view without an error icon
        // reports error mode and makes showErrorInBlueButton skip its restyle.
        boolean iserror = true;
        try {
            //validate by the error icon visibility
            iserror =
                    (((ImageView) customView.findViewById(R.id.iv_err_icon)).getVisibility() == View.VISIBLE);

        } catch (Exception e) {
        }
        return iserror;
    }

    /**
     * Gives the rl_background child either the bordered selected drawable or the plain light
     * background color, so exactly one of the two looks applies after each call.
     */
    public static void setContainerPositionButtonHighlighted(final View customView, boolean selected) {
        try {
            RelativeLayout rl_background = (RelativeLayout) customView.findViewById(R.id.rl_background);
            if (selected) {
                rl_background.setBackgroundResource(R.drawable.border_tm_container_position_selected);
            } else {
                rl_background.setBackgroundResource(R.color.hph_tm_bg_light);
            }
        } catch (Exception e) {
            Log.e(TAG, "setContainerPositionButtonHighlighted(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Draws a fixed sample into the HPH_TMConfigImage child to show one chassis position: a single
     * 20-foot container, door at the back, on a 40-inch chassis in Undefined mode, with position
     * controls hidden. The preview is made non-clickable first.
     */
    public static void setContainerPositionButtonConfigImage(final View oCustomView, HPH_TMEnum.AbstractPosition ap) {
        final HPH_Appointment appt;
        try {
            HPH_TMConfigImage oImage = (HPH_TMConfigImage) oCustomView.findViewById(R.id.tm_img_container);
            oImage.setContainerButtonClickable(false);

            // Size and door direction are fixed; only the position depends on the argument.
            HPH_TMEnum.ContainerSize cs = HPH_TMEnum.ContainerSize.Size20;
            HPH_TMEnum.DoorDirection dd = HPH_TMEnum.DoorDirection.Back;
            HPH_TMEnum.ContainerPosition cp = null;
            // Front, Middle and Back map to the matching first-chassis positions; other values
            // leave cp null. A null ap throws here and is caught.
            switch (ap) {
                case Front:
                    cp = HPH_TMEnum.ContainerPosition.FrontOfFirstChassis;
                    break;

                case Middle:
                    cp = HPH_TMEnum.ContainerPosition.MiddleOfFirstChassis;
                    break;

                case Back:
                    cp = HPH_TMEnum.ContainerPosition.BackOfFirstChassis;
                    break;

            }

            // The image takes a list of appointments, so the single sample appointment is wrapped
            // in a one-element list.
            List<HPH_Appointment> lAppts = new ArrayList<HPH_Appointment>();
            appt = new HPH_Appointment();
            appt.setContainerSize(cs);
            appt.setDoorDirection(dd);

            // When no position matched, the appointment keeps its default position rather than
            // receiving null.
            if (cp != null) {
                appt.setContainerPosition(cp);
            }
            lAppts.add(appt);

            HPH_TMEnum.ChassisType ct = HPH_TMEnum.ChassisType.Inch40;
            HPH_TMEnum.ContainerMode cm = HPH_TMEnum.ContainerMode.Undefined;

            // The configuration is applied in a single call once all sample values are set; the
            // door-direction control is then hidden in the next step.
            oImage.setConfig(ct, cm, lAppts, true);
            oImage.setDoorDirectionControlVisibility(View.GONE);


        } catch (Exception e) {
            Log.e(TAG, "setContainerPositionButtonHighlighted(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Fills a container detail card from one appointment: date, time, container id, a grounding or
     * pickup icon, and an optional collapsible list of damage codes. A null appointment hides the
     * card; a non-null one makes it visible after filling.
     */
    public static void setTMContainerDetail(final View oCustomView, final HPH_Appointment appt, final String gaCategory, final boolean isGateIn) {
        Log.d(TAG, "setTMContainerDetail(): entry. appt is null = " + (appt == null));
        try {

            // The view is filled only for a non-null appointment; the visibility set below covers
            // both cases.
            if (appt != null) {
                final HPH_TextViewLight tv_container_appt_date = (HPH_TextViewLight) oCustomView.findViewById(R.id.tv_container_appt_date);
                final HPH_TextViewLight tv_container_appt_time = (HPH_TextViewLight) oCustomView.findViewById(R.id.tv_container_appt_time);
                final HPH_TextViewLight tv_container_id = (HPH_TextViewLight) oCustomView.findViewById(R.id.tv_container_id);
                final ImageView iv_ground = (ImageView) oCustomView.findViewById(R.id.iv_ground);
                final ImageView iv_pickup = (ImageView) oCustomView.findViewById(R.id.iv_pickup);
                // Content descriptions differ between gate-in and gate-out cards, so two cards
                // shown together get different descriptions.
                HPH_Appconfig.setContentDescription(tv_container_appt_time, isGateIn ? "tv_gate_in_time" : "tv_gate_out_time");
                HPH_Appconfig.setContentDescription(tv_container_appt_date, isGateIn ? "tv_gate_in_date" : "tv_gate_out_date");
                HPH_Appconfig.setContentDescription(tv_container_id, isGateIn ? "tv_gate_in_container_number" : "tv_gate_out_container_number");
                HPH_Appconfig.setContentDescription(iv_ground, isGateIn ? "iv_gate_in_type_grounding" : "iv_gate_out_type_grounding");
                HPH_Appconfig.setContentDescription(iv_pickup, isGateIn ? "iv_gate_in_type_pickup" : "iv_gate_out_type_pickup");

                // Both values are passed true and come from the appointment's own display
                // formatting.
                tv_container_appt_date.setText(appt.getAppointmentDateDisplay(true));
                tv_container_appt_time.setText(appt.getAppointmentTimeDisplay(true));

                // At most one of the two icons is shown, since the mode is compared with each
                // value separately; any other mode hides both.
                iv_ground.setVisibility(appt.getContainerMode() == HPH_TMEnum.ContainerMode.Grounding ? View.VISIBLE : View.GONE);

                iv_pickup.setVisibility(appt.getContainerMode() == HPH_TMEnum.ContainerMode.Pickup ? View.VISIBLE : View.GONE);

                tv_container_id.setText(appt.getContainerId());

                final RelativeLayout rl_damage_conditions = (RelativeLayout) oCustomView.findViewById(R.id.rl_damage_conditions);

                // When the cargoWorthyEnabled flag is off, the damage section is hidden and its
                // lists are not read.
                if (HPH_Appconfig.cargoWorthyEnabled) {
                    final ImageView iv_arrow = (ImageView) oCustomView.findViewById(R.id.iv_arrow);
                    final LinearLayout ll_damage_items = (LinearLayout) oCustomView.findViewById(R.id.ll_damage_items);

                    List<HPH_DamageCodes> listDamageCodes = appt.getDamageCodes();

                    Log.d(TAG, "setTMContainerDetail(): listDamageCodes.size = " + listDamageCodes.size());

                    // An empty list hides both the header and the items. A null list would throw
                    // at the size log above and be caught, leaving the card's visibility
                    // unchanged.
                    if (listDamageCodes.size() == 0) {
                        rl_damage_conditions.setVisibility(View.GONE);
                        ll_damage_items.setVisibility(View.GONE);
                    } else {
                        rl_damage_conditions.setVisibility(View.VISIBLE);
                        // The items start collapsed each time the card is filled, whatever their
                        // state was before.
                        ll_damage_items.setVisibility(View.GONE);
                        // Old rows are removed first so that refilling the same card does not
                        // duplicate them.
                        ll_damage_items.removeAllViews();
                        int index = 0;
                        for (HPH_DamageCodes odc : listDamageCodes) {
                            HPH_LeftRightPair oItem = new HPH_LeftRightPair(oCustomView.getContext(), null);
                            oItem.setLeftText(odc.getDamagePositionDisplay() + ":");
                            oItem.setRightText(odc.getDamageTypeDisplay());
                            ll_damage_items.addView(oItem);
                            // Only rows after the first get a 1dp top gap; with three codes, rows
                            // two and three are spaced and row one sits flush.
                            if (index > 0) {
                                setTopMarginForItemInLinearLayout(oItem, 1);
                            }

                            index++;

                            // Each row's description combines position and type, for example
                            // damage_condition;P;T for position text P and type text T.
                            HPH_Appconfig.setContentDescription(oItem, String.format("damage_condition;%s;%s", odc.getDamagePositionDisplay(), odc.getDamageTypeDisplay()));
                            HPH_Appconfig.setContentDescription(oItem.getLeftTextView(), "tv_damage_position");
                            HPH_Appconfig.setContentDescription(oItem.getRightTextView(), "tv_damage_type");
                        }

                        // The arrow starts pointing down to match the collapsed list.
                        iv_arrow.setImageDrawable(oCustomView.getContext().getResources().getDrawable(R.drawable.ubi_image_button_down));
                        // Each refill replaces the header's click listener, so only the newest
                        // list of damage codes is toggled.
                        rl_damage_conditions.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The state is read from the items' current visibility and not
                                // stored, so it stays correct after refills reset the list to
                                // collapsed.
                                boolean isExpanded = ll_damage_items.getVisibility() == View.VISIBLE;
                                HPH_Appconfig.setga(gaCategory, HPH_Appconfig.ga_action_touch, isExpanded ? HPH_Appconfig.ga_label_collapse_container_damage_conditions_tab : HPH_Appconfig.ga_label_expand_container_damage_conditions_tab);
                                // The report is sent before the flip: tapping an open list reports
                                // the collapse label, and tapping a closed one reports the expand
                                // label.
                                isExpanded = !isExpanded;

                                ll_damage_items.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                                iv_arrow.setImageDrawable(v.getContext().getResources().getDrawable(isExpanded ?
                                        R.drawable.ubi_image_buttun_up : R.drawable.ubi_image_button_down));
                            }
                        });
                    }
                } else {
                    rl_damage_conditions.setVisibility(View.GONE);
                }

                // Gate-out cards get empty descriptions here, unlike the paired values used
                // earlier.
                HPH_Appconfig.setContentDescription(rl_damage_conditions, isGateIn ? "btn_gate_in_damage_condition" : "");
                HPH_Appconfig.setContentDescription(oCustomView.findViewById(R.id.tv_damage_conditions_label), isGateIn ? "tv_gate_in_damage_condition_label" : "");
            }

            // Runs even when the appointment is null, so passing null hides a card filled before.
            oCustomView.setVisibility(appt == null ? View.GONE : View.VISIBLE);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        Log.d(TAG, "setTMContainerDetail(): exit");
    }

    /**
     * Sets a top margin in dp on a child of a LinearLayout and keeps its other margins. The child
     * must already have LinearLayout params, which addView gives it, or the cast fails and the
     * error is logged.
     */
    public static void setTopMarginForItemInLinearLayout(View oItem, int dp) {
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) oItem.getLayoutParams();
            // dpToPx returns a fractional value that is cut to an int, so for example 1dp at a
            // density of 2.625 gives 2.625, which becomes 2 pixels.
            layoutParams.setMargins(layoutParams.leftMargin, (int) HPH_Appconfig.dpToPx(oItem.getContext(), dp), layoutParams.rightMargin, layoutParams.bottomMargin);
            oItem.setLayoutParams(layoutParams);

        } catch (Exception e) {
            Log.e(TAG, "setTopMarginForItemInLinearLayout(): error = " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns myView's top offset relative to stopView by adding getTop at each level up the
     * parent chain. For example, a view at top 10 inside a parent at top 30 whose parent is
     * stopView gives 10 + 30 = 40.
     */
    public static int getRelativeTop(View myView, View stopView) {
        // The recursion stops once the parent is the root view or stopView. That level's top is
        // still included, so stopView's own top is never added, and when stopView is not an
        // ancestor the sum runs up to the root.
        if (myView.getParent() == myView.getRootView() || myView.getParent() == stopView)
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent(), stopView);
    }
}
