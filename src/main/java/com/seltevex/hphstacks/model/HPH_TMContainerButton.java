/*
 * Draws one container slot as a compound view: a clickable container image, plus a door-direction
 * control that starts hidden. The owner stores a position, a mode and a listener here, supplies
 * three drawables, and then drives the image through setState. Taps on either image go through one
 * shared click handler, which passes this button to the OnContainerClickListener so the owner can
 * read its position and mode.
 */
package com.seltevex.hphstacks.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.entity.truckManifest.HPH_Appointment;
import com.seltevex.hphstacks.entity.truckManifest.HPH_TMEnum;
import com.seltevex.hphstacks.manager.HPH_Appconfig;

import java.util.Map;

public class HPH_TMContainerButton extends LinearLayout {

    public enum TMContainerBtnState {
        Normal,
        Focused,
        Disabled,
    }
    public final String TAG = HPH_TMContainerButton.class.getSimpleName();

    /**
     * Holds this view so the anonymous click handler can pass the button itself to the callbacks.
     */
    private HPH_TMContainerButton button = null;

    private LinearLayout gp_door_direction_control;
    private ImageView img_switch;
    private ImageView img_container;
    private HPH_TextViewLight tv_door_direction;

    private HPH_TMEnum.ContainerPosition position = HPH_TMEnum.ContainerPosition.Undefined;
    private TMContainerBtnState state = TMContainerBtnState.Normal;

    private Drawable drawableNormal;
    private Drawable drawableFocused;
    private Drawable drawableDisabled;

    private HPH_TMEnum.ContainerMode containerMode = HPH_TMEnum.ContainerMode.Undefined;

    private OnContainerClickListener listener = null;

    public HPH_TMContainerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = this;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.hph_cv_tm_container_button, this, true);

        // Runs after the field initializers, so onClickListener is already set when it is attached
        // here.
        connectLayout();
    }

    private void connectLayout() {
        gp_door_direction_control = (LinearLayout) findViewById(R.id.gp_door_direction_control);
        // The control starts INVISIBLE, which keeps its space in the layout, until
        // setDoorDirectionControlVisibility changes it.
        gp_door_direction_control.setVisibility(INVISIBLE);

        img_switch = (ImageView) findViewById(R.id.img_switch);
        img_switch.setOnClickListener(onClickListener);

        tv_door_direction = (HPH_TextViewLight) findViewById(R.id.tv_door_direction);

        img_container = (ImageView) findViewById(R.id.img_container);
        img_container.setOnClickListener(onClickListener);

        // Accessibility
        HPH_Appconfig.setContentDescription(img_switch, "btn_door_direction");
        HPH_Appconfig.setContentDescription(tv_door_direction, "tv_door_direction");
    }

    public void setImageClickable(boolean clickable)
    {
        // setOnClickListener marks a view clickable, so setClickable is called afterwards to make
        // a false value stick.
        img_switch.setOnClickListener(clickable ? onClickListener : null);
        img_container.setOnClickListener(clickable ? onClickListener : null);
        img_switch.setClickable(clickable);
        img_container.setClickable(clickable);
    }

    public void setup(HPH_TMEnum.ContainerPosition position) {
        this.position = position;
    }

    public void setContainerMode(HPH_TMEnum.ContainerMode mode) {
        this.containerMode = mode;
    }

    /**
     * This overwrites any mode set by setContainerMode; whichever call comes last decides what
     * getContainerMode returns.
     */
    public void setOnContainerClickListener(HPH_TMEnum.ContainerMode mode, OnContainerClickListener listener) {
        this.containerMode = mode;
        this.listener = listener;
    }

    /**
     * A state missing from the map stores null, and setState for that state then clears the image.
     */
    public void setImageDrawableAtDifferentState(Map<TMContainerBtnState, Drawable> drawables) {
        this.drawableNormal = drawables.get(TMContainerBtnState.Normal);
        this.drawableFocused = drawables.get(TMContainerBtnState.Focused);
        this.drawableDisabled = drawables.get(TMContainerBtnState.Disabled);
    }


    /**
     * The image changes only here; the initial Normal state is not applied to it until this method
     * is called.
     */
    public void setState(TMContainerBtnState state) {
        this.state = state;
        switch (this.state) {
            case Normal:
                img_container.setImageDrawable(drawableNormal);
                break;
            case Focused:
                img_container.setImageDrawable(drawableFocused);
                break;
            case Disabled:
                img_container.setImageDrawable(drawableDisabled);
                break;
        }
    }

    /**
     * Returns Undefined until setup has been called.
     */
    public HPH_TMEnum.ContainerPosition getContainerPosition() {
        return position;
    }

    public void loadDoorDirection(HPH_Appointment appt) {
        // A null appointment, or a direction other than the three handled, leaves the previous
        // text in place.
        if (appt != null) {
            switch (appt.getDoorDirection()) {
                case Front:
                    tv_door_direction.setText(R.string.tm_door_direction_fore);
                    break;
                case Back:
                    tv_door_direction.setText(R.string.tm_door_direction_after);
                    break;
                case Any:
                    tv_door_direction.setText(R.string.tm_door_direction_any);
                    break;
            }
        }
    }

    public void setDoorDirectionControlVisibility(int visibility) {
        gp_door_direction_control.setVisibility(visibility);
    }

    public int getDoorDirectionControlVisibility() {
        return gp_door_direction_control.getVisibility();
    }

    /**
     * Dispatches by view id, so the two images go to different callbacks; with no listener set, a
     * click is only logged.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_container:
                    if (listener != null) {
                        listener.onContainerClicked(button);
                    } else {
                        Log.e(TAG, "container clicked, but no listener");
                    }
                    break;
                case R.id.img_switch:
                    if (listener != null) {
                        listener.onSwitchDirectionClicked(button);
                    } else {
                        Log.e(TAG, "switch door clicked, but no listener");
                    }
                    break;
            }
        }
    };

    public HPH_TMEnum.ContainerMode getContainerMode() {
        return containerMode;
    }

    public ImageView getImageContainer()
    {
        return img_container;
    }

    /**
     * Callbacks receive the clicked button, so one listener can serve several slots and tell them
     * apart by position or mode.
     */
    public interface OnContainerClickListener {
        void onContainerClicked(HPH_TMContainerButton button);
        void onSwitchDirectionClicked(HPH_TMContainerButton button);
    }
}
