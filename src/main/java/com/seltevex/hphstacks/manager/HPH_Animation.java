/*
 * Collects static helpers that animate Android views in three styles: property animators whose
 * update listeners rewrite a view's layout height or top margin each frame, legacy view animations
 * (translate, alpha, rotate, XML-loaded) that change only how a view is drawn, and ARGB background
 * color blends. Several helpers touch no view themselves and instead feed interpolated offsets to
 * caller-supplied listener interfaces declared here, which apply them to their own layouts. Most
 * helpers start their animation before returning, and those that return an Animator or Animation
 * give the caller the handle to cancel it, which matters for the endlessly repeating ones. The two
 * scroll-up helpers share one static offset accumulator, so starting either resets it for both.
 */
package com.seltevex.hphstacks.manager;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.seltevex.hphstacks.R;
import com.seltevex.hphstacks.animation.ReverseInterpolator;

/**
 * Every member is static; the class keeps some static state, such as the duration settings and the
 * scroll accumulator, and otherwise works only on the views and listeners passed in.
 */
public class HPH_Animation {

    public static ValueAnimator animator_rtgc_moving_down;

    // Shrinks the view's height to zero, then hides it
    public static void close_view(final View view, int duration) {
        // Captured once before the animator starts, so every frame scales from the original height
        // rather than from the height the previous frame already shrank.
        final int old_height = view.getHeight();

        // With a single target value the animator starts from the view's current translationY and
        // ends at 0; the collapse itself comes from the update listener below, which uses the
        // animator as a 0-to-1 clock over duration.
        ObjectAnimator marginUpAnim = ObjectAnimator.ofFloat(view,
                "translationY", 0);

        marginUpAnim.setDuration(duration);
        marginUpAnim
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    int translation = (int) view.getY() - view.getHeight();

                    @Override
                    public void onAnimationUpdate(
                            ValueAnimator animation) {
                        // Frames reporting a fraction above 1 are skipped, so the height is never
                        // driven negative.
                        if (animation.getAnimatedFraction() <= 1f) {
                            // Linear shrink from old_height to 0: with old_height 200 and fraction
                            // 0.25 the height becomes 150, and at fraction 1 it reaches 0; the int
                            // cast truncates toward zero.
                            translation = (int) (old_height
                                    - animation.getAnimatedFraction()
                                    * old_height);
                            // Reading, changing and re-setting the same params object makes the
                            // parent lay the view out again at the new height on every frame.
                            ViewGroup.LayoutParams params = view.getLayoutParams();
                            params.height = translation;
                            view.setLayoutParams(params);

                        }
                    }
                });

        marginUpAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // Runs after a cancel as well as on normal completion, because Animator calls
                // onAnimationEnd after onAnimationCancel; a cancelled collapse therefore still
                // ends hidden, at whatever height the last frame left.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        marginUpAnim.start();
    }


    /**
     * Shows the view at once at the in_port dimension height; no animator is created, so the
     * change lands in a single layout pass.
     */
    public static void open_view(final View view, int duration, Context context) {


        view.setVisibility(view.VISIBLE);
        ViewGroup.LayoutParams params = view.getLayoutParams();

        // getDimension returns pixels as a float; the cast drops the fractional part before it
        // becomes the layout height.
        final int in_port = (int) context.getResources().getDimension(R.dimen.in_port);
        params.height = in_port;
        view.setLayoutParams(params);
    }

    /**
     * Collapses the view from the notification_2h dimension height to zero while its translationY
     * moves toward minus that height, then hides it and puts the height back in its params.
     */
    public static void close_expand_down(final View view, int duration, Context act) {

        // The start height is this fixed dimension, not the view's measured height, so a view laid
        // out at another height snaps to it on the first frame, where the fraction is 0.
        final int old_height = (int) act.getResources().getDimension(R.dimen.notification_2h);


        Log.v("close_expand_down", ((int) view.getY() + ":" + view.getHeight()));
        // Move Up
        ObjectAnimator marginUpAnim = ObjectAnimator.ofFloat(view, "translationY", -old_height);

        marginUpAnim.setDuration(duration);
        marginUpAnim
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    int translation = (int) view.getY() - view.getHeight();

                    @Override
                    public void onAnimationUpdate(
                            ValueAnimator animation) {
                        if (animation.getAnimatedFraction() <= 1f) {
                            // Same linear shrink as in close_view but from the dimension: for a
                            // notification_2h of 240 px and fraction 0.5 the height is 120.
                            translation = (int) (old_height
                                    - animation.getAnimatedFraction()
                                    * old_height);


                            ViewGroup.LayoutParams params = view
                                    .getLayoutParams();
                            params.height = translation;
                            view.setLayoutParams(params);
                        }
                    }
                });

        marginUpAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // Places the view's top at the parent's origin (Y 0) as the animation begins,
                // moving it from wherever an earlier translation left it.
                view.setY(0);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                ViewGroup.LayoutParams params = view
                        .getLayoutParams();
                // Resets the layout height to the starting dimension after the shrink; the view is
                // hidden right after, so the reset is not seen, and the params no longer hold the
                // 0 height the last frame left. This also runs after a cancel.
                params.height = old_height;
                view.setLayoutParams(params);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        marginUpAnim.start();
    }

    /**
     * Expands the view from zero height to twice the notification_h dimension, making it visible
     * and pinning it to Y 0 as it starts; the end listener sets the full height again, so a cancel
     * still leaves the view fully open.
     */
    public static void open_expand_down(final View view, int duration, final Context act) {

        // The cast binds before the multiplication, so the dimension is truncated and then
        // doubled: 60.5 px gives 60 * 2 = 120, not 121.
        final int notification_h = (int) act.getResources().getDimension(R.dimen.notification_h) * 2;


        Log.v("open_expand_down", ((int) view.getY() + ":" + view.getHeight()));


        // As in the collapse helpers, the translationY target of 0 only supplies timing; the
        // growth is done in the update listener.
        ObjectAnimator marginUpAnim = ObjectAnimator.ofFloat(view,
                "translationY", 0);

        marginUpAnim.setDuration(duration);
        marginUpAnim
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    int translation = 0;

                    @Override
                    public void onAnimationUpdate(
                            ValueAnimator animation) {


                        if (animation.getAnimatedFraction() <= 1f) {
                            // Linear growth from 0: with notification_h at 120 after doubling and
                            // fraction 0.25 the height is 30.
                            translation = (int) (notification_h
                                    * animation.getAnimatedFraction());

                            ViewGroup.LayoutParams params = view
                                    .getLayoutParams();
                            params.height = translation;
                            view.setLayoutParams(params);
                        }
                    }
                });

        marginUpAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // Resetting Y and showing the view at start lets the height, which begins at 0,
                // grow down from the parent's top.
                view.setY(0);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                ViewGroup.LayoutParams params = view
                        .getLayoutParams();
                // Recomputes the same truncated-then-doubled height, landing on exactly that value
                // whether the animator finished or was cancelled part way.
                params.height = (int) act.getResources().getDimension(R.dimen.notification_h) * 2;
                view.setLayoutParams(params);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        marginUpAnim.start();

    }

    /**
     * Fades the view from opaque to transparent through its alpha property, then removes it from
     * layout.
     */
    public static void close_expand_down2(final View view, int duration) {
        // Fade out
        ObjectAnimator marginUpAnim = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);

        marginUpAnim.setDuration(duration);
        marginUpAnim
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    int translation = (int) view.getY() - view.getHeight();

                    @Override
                    public void onAnimationUpdate(
                            ValueAnimator animation) {
                    }
                });

        marginUpAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The view keeps alpha 0 after this, so whatever shows it again must also restore
                // alpha or it stays invisible; a cancelled fade is hidden here too.
                view.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        marginUpAnim.start();
    }

    /**
     * Collapses from the notification_h dimension height to zero, pinning Y to 0 first, then hides
     * the view and restores that height in its params.
     */
    public static void close_expand_up(final View view, int duration, Context act) {

        final int old_height = (int) act.getResources().getDimension(R.dimen.notification_h);
        Log.v("close_expand_up", ((int) view.getY() + ":" + view.getHeight()));
        // Move Up
        ObjectAnimator marginUpAnim = ObjectAnimator.ofFloat(view, "translationY", 0);

        marginUpAnim.setDuration(duration);
        marginUpAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int translation = (int) view.getY() - view.getHeight();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() <= 1f) {
                    // For a notification_h of 120 px and fraction 0.75 the height becomes 30.
                    translation = (int) (old_height
                            - animation.getAnimatedFraction()
                            * old_height);

                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.height = translation;
                    view.setLayoutParams(params);
                }
            }
        });

        marginUpAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                view.setY(0);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                ViewGroup.LayoutParams params = view
                        .getLayoutParams();
                // Put back after the collapse so the hidden view keeps its full height in params
                // rather than 0.
                params.height = old_height;
                view.setLayoutParams(params);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });
        marginUpAnim.start();
    }

    /**
     * Expands the view from zero height toward the notification_2h dimension, made visible and
     * pinned to Y 0 at start.
     */
    public static void open_expand_up(final View view, int duration, final Context act) {

        final int notification_h = (int) act.getResources().getDimension(R.dimen.notification_2h);
        Log.v("open_expand_up", ((int) view.getY() + ":" + view.getHeight() + ":" + notification_h));
        ObjectAnimator marginUpAnim = ObjectAnimator.ofFloat(view,
                "translationY", 0);

        marginUpAnim.setDuration(duration);
        marginUpAnim
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    int translation = 0;

                    @Override
                    public void onAnimationUpdate(
                            ValueAnimator animation) {


                        // Compares against the int 1, which Java widens to 1f, so this is the same
                        // guard as in the other helpers.
                        if (animation.getAnimatedFraction() <= 1) {


                            // For a notification_2h of 240 px and fraction 0.5 the height is 120.
                            translation = (int) (notification_h
                                    * animation.getAnimatedFraction());

                            ViewGroup.LayoutParams params = view
                                    .getLayoutParams();
                            params.height = translation;
                            view.setLayoutParams(params);
                        }
                    }
                });

        marginUpAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                view.setY(0);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                ViewGroup.LayoutParams params = view
                        .getLayoutParams();
                // The final height comes from notification_h truncated and doubled, not from the
                // notification_2h value the frames scaled toward, and it is applied after a cancel
                // too.
                params.height = (int) act.getResources().getDimension(R.dimen.notification_h) * 2;
                view.setLayoutParams(params);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        marginUpAnim.start();
    }

    /**
     * Slides the view up into place from 100 px below its layout position; as a view animation it
     * moves only the drawing, not the layout bounds or touch area.
     */
    public static void move_up(final View view, int duration) {

        TranslateAnimation animation = new TranslateAnimation(0, 0, 100, 0);
        animation.setDuration(duration);
        // Keeps the end transform, which is the layout position itself, once the animation
        // finishes.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible when the slide starts so a hidden view does not appear before the
                // motion.
                view.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Fades the view out with a view animation and then removes it from layout.
     */
    public static void fade_out(final View view, int duration) {

        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(duration);
        // Without fill the drawn alpha returns to 1 once the animation ends, and the end
        // listener's GONE is what keeps it hidden; the view's alpha property is never changed, so
        // setting it VISIBLE later shows it fully opaque.
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Blends the background from opaque white to the fixed color 0xFFFEC905 by calling
     * setBackgroundColor each frame with ArgbEvaluator's per-channel mix, then replaces the plain
     * color with the follow_blue_btn drawable.
     */
    public static void fade_color(final Activity act, final View view, int duration) {
        ObjectAnimator anim = ObjectAnimator
                .ofObject(view, "backgroundColor",
                        new ArgbEvaluator(), 0xFFFFFFFF, 0xFFFEC905);
        anim.setDuration(duration);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after a cancel too, so the drawable replaces the in-between color either
                // way; the Activity is used only to reach resources.
                view.setBackground(act.getResources().getDrawable(R.drawable.follow_blue_btn));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Same transition as fade_color, but isNigth chooses the starting color: opaque black when
     * true, opaque white otherwise.
     */
    public static void fade_color_night(final Activity act, final View view, int duration, boolean isNigth) {

        int background = 0xFFFFFFFF;
        if (isNigth) background = 0xFF000000;
        ObjectAnimator anim = ObjectAnimator
                .ofObject(view, "backgroundColor",
                        new ArgbEvaluator(), background, 0xFFFEC905);
        anim.setDuration(duration);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackground(act.getResources().getDrawable(R.drawable.follow_blue_btn));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Reverse of fade_color: blends from 0xFFFEC905 back to opaque white and ends on the
     * follow_white_btn drawable.
     */
    public static void fade_color2(final Activity act, final View view, int duration) {
        ObjectAnimator anim2 = ObjectAnimator
                .ofObject(view, "backgroundColor", new ArgbEvaluator(), 0xFFFEC905, 0xFFFFFFFF);
        anim2.setDuration(duration);
        anim2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackground(act.getResources().getDrawable(R.drawable.follow_white_btn));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        anim2.start();
    }

    /**
     * Reverse of fade_color_night: blends from 0xFFFEC905 to black when isNigth is true or white
     * when false, then sets the follow_white_btn drawable.
     */
    public static void fade_color2_night(final Activity act, final View view, int duration, boolean isNigth) {

        int background = 0xFFFFFFFF;
        if (isNigth) background = 0xFF000000;

        ObjectAnimator anim2 = ObjectAnimator
                .ofObject(view, "backgroundColor", new ArgbEvaluator(), 0xFFFEC905, background);
        anim2.setDuration(duration);
        anim2.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setBackground(act.getResources().getDrawable(R.drawable.follow_white_btn));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        anim2.start();
    }

    /**
     * Attaches an XML animation with setAnimation rather than startAnimation, so this call does
     * not itself invalidate the view; the animation plays once the view is next drawn. The five
     * helpers below differ only in the resource they load.
     */
    public static void slide_up(final View view, Context act) {
        Animation animation = AnimationUtils.loadAnimation(act, R.anim.slide_up);
        view.setAnimation(animation);
    }

    public static void slide_down(final View view, Context act) {
        Animation animation = AnimationUtils.loadAnimation(act, R.anim.slide_down);
        view.setAnimation(animation);
    }

    public static void hide_up(final View view, Context act) {
        Animation animation = AnimationUtils.loadAnimation(act, R.anim.hide_up);
        view.setAnimation(animation);
    }

    public static void hide_down(final View view, Context act) {
        Animation animation = AnimationUtils.loadAnimation(act, R.anim.hide_down);
        view.setAnimation(animation);
    }

    public static void show_up(final View view, Context act) {
        Animation animation = AnimationUtils.loadAnimation(act, R.anim.show_up);
        view.setAnimation(animation);
    }

    public static void show_down(final View view, Context act) {
        Animation animation = AnimationUtils.loadAnimation(act, R.anim.show_down);
        view.setAnimation(animation);
    }

    /**
     * Slides the view in from the right screen edge and from a third of the screen height above,
     * ending at its layout position, after a 500 ms delay and over 500 ms.
     */
    public static void blue_rect_slide(final Activity act, final View blueRect) {

        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in pixels is the start x offset: on a 1080 x 1920 display the rectangle starts
        // 1080 px right and 640 px up (1920 / 3 by integer division).
        int blue_left_margin = metrics.widthPixels;

        // Move Down
        Animation animation = new TranslateAnimation(blue_left_margin, 0, 0 - (act.getResources().getDisplayMetrics().heightPixels / 3), 0);
        animation.setDuration(500);
        animation.setStartOffset(500);
        // Fill enabled with fill after keeps the view drawn at its end position once done; with
        // fill before at its default, it also waits at the start offset during the delay.
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        blueRect.startAnimation(animation);
    }

    /**
     * Sweeps the view across the whole screen: x from one screen width left to one width right, y
     * from a third of the height down to two fifths up, after a 600 ms delay and over 600 ms, so
     * it ends at 1200 ms off the right edge.
     */
    public static void yellow_rect_slide(final Activity act, final View yellowRect) {

        // On 1080 x 1920 this runs x from -1080 to 1080 and y from 640 to -768; height * 2 / 5
        // multiplies first, so 3840 / 5 = 768.
        Animation animation = new TranslateAnimation(0 - act.getResources().getDisplayMetrics().widthPixels, act.getResources().getDisplayMetrics().widthPixels, act.getResources().getDisplayMetrics().heightPixels / 3, 0 - (act.getResources().getDisplayMetrics().heightPixels * 2 / 5));
        animation.setDuration(600);
        animation.setStartOffset(600);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);

        yellowRect.startAnimation(animation);
    }

    /**
     * Fades the title in over 300 ms starting at 1200 ms, the moment yellow_rect_slide's 600 ms
     * delay plus 600 ms sweep ends when both are started together.
     */
    public static void fade_app_title(final Activity act, final View appTitle) {

        // Fade
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animation.setStartOffset(1200);
        // With fill enabled, the default fill before holds the title at alpha 0 through the 1200
        // ms delay, and fill after keeps it opaque afterwards.
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        appTitle.startAnimation(animation);

    }


    /**
     * Convenience form with no end listener.
     */
    public static ValueAnimator showTopAlertAnimation(boolean isShow, View rl_alert, View rl_list) {
        return showTopAlertAnimation(isShow, rl_alert, rl_list, null);
    }

    /**
     * Pushes rl_list down by rl_alert's height as the alert appears, or lifts it back as the alert
     * hides, by rewriting rl_list's top margin each frame and requesting layout. Exceptions while
     * building or starting the animator are printed and the animator built so far, or null, is
     * returned; ones thrown later inside the listeners during frames are outside this try.
     */
    public static ValueAnimator showTopAlertAnimation(boolean isShow, View rl_alert, View rl_list, TopAlertAnimationListener listener) {
        ValueAnimator animator = null;
        try {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Reads the alert's current height each frame, so the alert needs a measured
                    // height; for 120 px and value 0.5 the list's top margin is 60.
                    float translationY = rl_alert.getHeight() * value;
                    // The cast requires rl_list to sit in a FrameLayout; any other params type
                    // throws ClassCastException on the first frame.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_list.getLayoutParams();
                    params.topMargin = (int) translationY;
                    rl_list.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility changes bracket the run: showing makes the alert visible before
                    // the first frame, hiding makes it GONE only after the last, so it stays on
                    // screen while the list moves.
                    if (isShow) {
                        rl_alert.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isShow) {
                        rl_alert.setVisibility(View.GONE);
                    }
                    // Called after a cancel too, since Animator calls onAnimationEnd after
                    // onAnimationCancel.
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Hiding swaps in ReverseInterpolator in place of the accelerate curve; the animated
            // value, and so the margin, then follows that interpolator's output.
            if (!isShow) {
                animator.setInterpolator(new ReverseInterpolator());
            }
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animator;
    }

    /**
     * Notified once when the top-alert animation ends or is cancelled.
     */
    public interface TopAlertAnimationListener {
        void onAnimationEnd();
    }

    /**
     * Same margin animation as showTopAlertAnimation, but instead of an end callback it hands each
     * frame's integer top margin to the listener so the caller can move other views in step.
     */
    public static ValueAnimator showTopAlertAnimation2(boolean isShow, View rl_alert, View rl_list, int targetHeight, TopAlertAnimation2Listener listener) {
        ValueAnimator animator = null;
        try {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float translationY = rl_alert.getHeight() * value;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_list.getLayoutParams();
                    int tMargin = (int) translationY;
                    params.topMargin = tMargin;
                    rl_list.requestLayout();
                    if (listener != null) {
                        // Receives the same truncated margin written into params, for example 60
                        // for a 120 px alert at value 0.5.
                        listener.update(tMargin);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (isShow) {
                        rl_alert.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isShow) {
                        rl_alert.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            if (!isShow) {
                animator.setInterpolator(new ReverseInterpolator());
            }
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animator;
    }

    /**
     * Receives the list's top margin in pixels on every animation frame.
     */
    public interface TopAlertAnimation2Listener {
        void update(int margins);
    }

    /**
     * Loops two copies of a layout vertically without end: both move by the same offset, the copy
     * exactly one layout height behind, so together they fill the gap the original leaves. Each 30
     * s cycle runs linearly from 0 to 1 and jumps back to 0, where the copy has reached the
     * original's start spot, so the restart does not show when both hold the same content at the
     * same height. The caller must keep the returned animator and cancel it.
     */
    public static Animator showRtgcMovingDownAnimation(View rtgcLayout,
                                                       View copyRtgcLayout, boolean isMovingDown) {

        ValueAnimator animator = null;
        try {

            animator = ValueAnimator.ofFloat(0f, 1f);

            // Animation.INFINITE is -1, the same value as ValueAnimator.INFINITE, so the animator
            // repeats until cancelled.
            animator.setRepeatCount(Animation.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(30000);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Only rtgcLayout's height is read, and the copy is placed by it, so both
                    // views need the same height for the loop to close.
                    float height = rtgcLayout.getHeight();
                    float translation = value * height;

                    // Moving down with height 400 and value 0.25 puts the original at 100 and the
                    // copy at -300, just above it; moving up mirrors this to -100 and 300, the
                    // copy just below.
                    if (isMovingDown) {
                        rtgcLayout.setTranslationY(translation);
                        copyRtgcLayout.setTranslationY(translation - height);
                    } else {
                        rtgcLayout.setTranslationY(0 - (translation));
                        copyRtgcLayout.setTranslationY(0 - (translation - height));
                    }

                    Log.d("Animation", "showRtgcMovingDownAnimation() : translationY = " + translation);
                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animator;
    }

    /**
     * Same endless loop as showRtgcMovingDownAnimation with isMovingDown false: the original rises
     * by value * height and the copy follows one height below.
     */
    public static Animator showRtgcMovingUpAnimation(View rtgcLayout, View copyRtgcLayout) {

        ValueAnimator animator = null;
        try {

            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setRepeatCount(Animation.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(30000);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    float height = rtgcLayout.getHeight();
                    float translation = value * height;

                    rtgcLayout.setTranslationY(0 - (translation));
                    copyRtgcLayout.setTranslationY(0 - (translation - height));

                    Log.d("Animation", "showRtgcMovingUpAnimation() : translationY = " + translation);
                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animator;
    }


    /**
     * Defaults isSpecHandle to false, which selects defaultDuration.
     */
    public static Animator showListItemExpandAnimation(boolean isExpand, ListItemExpandListener listener, float translate) {
        return showListItemExpandAnimation(isExpand, listener, translate, false);
    }


    /**
     * Both durations are 500 ms, so isSpecHandle does not change the length of the expand
     * animation; in the scroll-up helpers it also enables the long-scroll extension.
     */
    private static int defaultDuration = 500;
    private static int specDuration = 500;

    /**
     * Drives an expand or collapse offset for the caller: each frame sends translate scaled by the
     * animated value to listener.update, with start and end callbacks around the run. Expanding
     * counts from 0 to translate and collapsing from translate back to 0, on ValueAnimator's
     * default ease-in-out curve.
     */
    public static Animator showListItemExpandAnimation(boolean isExpand, ListItemExpandListener listener, float translate, boolean isSpecHandle) {

        ValueAnimator animator = null;
        try {
            Log.d("Animation", "showListItemExpandAnimation() : isExpand = " + isExpand);

            int duration = defaultDuration;
            if (isSpecHandle) {
                duration = specDuration;
            }

            animator = ValueAnimator.ofFloat(0f, 1f);
            if (!isExpand) {
                // Replaces the 0-to-1 animator before any listener is attached, so only this
                // reversed one runs for a collapse.
                animator = ValueAnimator.ofFloat(1f, 0f);
            }

            animator.setDuration(duration);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // With translate 300 and value 0.4 the listener gets 120; the cast truncates,
                    // so a collapse ends on exactly 0 and an expand on the whole-number part of
                    // translate.
                    float tmp = translate * fraction;
                    if (listener != null) {
                        listener.update((int) tmp);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (listener != null) {
                        listener.animationStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.animationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animator;
    }


    /**
     * Receives the start, each frame's absolute offset, and the end of an expand or collapse.
     */
    public interface ListItemExpandListener {
        void animationStart();

        void update(int translationY);

        void animationEnd();
    }


    /**
     * Last absolute offset the scroll-up animators reported, kept as an untruncated float; both
     * scroll-up helpers reset and advance it, so a new start during another run changes what the
     * running one subtracts.
     */
    private static float tranTmp = 0f;

    /**
     * Turns a total scroll distance into per-frame steps: each frame sends the change in translate
     * * value since the previous frame rather than the running total, so a listener can add each
     * step to its own scroll. Returns the animator, or null if its creation failed.
     */
    public static Animator showListItemScrollUpAnimation(ListItemScrollUpListener listener, float translate, boolean isSpecHandle) {

        ValueAnimator animator = null;
        try {

            // Reset before the first frame so the first step is measured from 0.
            tranTmp = 0;

            Log.d("CMSAdapter", "scroll : showListItemScrollUpAnimation() : translate = " + translate);
            Log.d("CMSAdapter", "scroll : showListItemScrollUpAnimation() : specHandle = " + isSpecHandle);

            int duration = defaultDuration;
            if (isSpecHandle) {
                duration = specDuration;
            }

            // Longer scrolls get a proportionally longer duration, capped below
            int scrollBaseHeight = 600;
            if (translate > scrollBaseHeight && isSpecHandle) {
                // With duration 500 and translate 780, fix is 500 * 180 / 600 = 150, giving 650;
                // translate 1200 adds 500 for 1000, which the cap below cuts to 800. Negative or
                // short scrolls, or isSpecHandle false, keep the base duration.
                int fix = (int) (duration * ((float) (translate - scrollBaseHeight) / scrollBaseHeight));
                duration += fix;
            }
            int maxDuration = 800;
            if (duration > maxDuration) {
                duration = maxDuration;
            }

            Log.d("CMSAdapter", "scroll : showListItemScrollUpAnimation() : duration = " + duration);

            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    // Frames at value 0.1 and 0.25 with translate 300 give absolute 30 and 75, so
                    // the listener receives 30 and then 45; each step is truncated toward zero on
                    // its own while tranTmp keeps the float.
                    float tmp = translate * fraction;
                    float f = tmp - tranTmp;
                    tranTmp = tmp;
                    if (listener != null) {
                        listener.update((int) f);
                    }
                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animator;
    }

    /**
     * Receives each frame's step of a scroll-up animation.
     */
    public interface ListItemScrollUpListener {
        void update(int translationY);
    }


    /**
     * Same duration rule and per-frame steps as showListItemScrollUpAnimation, but returns
     * nothing, so the run cannot be cancelled through this call, and it calls animationEnd when
     * the run finishes.
     */
    public static void showListItemScrollUpAnimation2(ListItemScrollUpListener2 listener, float translate, boolean isSpecHandle) {

        try {

            // Shares tranTmp with the other scroll-up helper, so it is reset here as well.
            tranTmp = 0;

            Log.d("CMSAdapter", "scroll : showListItemScrollUpAnimation2() : translate = " + translate);
            Log.d("CMSAdapter", "scroll : showListItemScrollUpAnimation2() : specHandle = " + isSpecHandle);

            int duration = defaultDuration;
            if (isSpecHandle) {
                duration = specDuration;
            }

            int scrollBaseHeight = 600;
            // Same extension as above: translate 900 with isSpecHandle true adds 500 * 300 / 600 =
            // 250 ms, for 750.
            if (translate > scrollBaseHeight && isSpecHandle) {
                int fix = (int) (duration * ((float) (translate - scrollBaseHeight) / scrollBaseHeight));
                duration += fix;
            }
            int maxDuration = 800;
            if (duration > maxDuration) {
                duration = maxDuration;
            }

            Log.d("CMSAdapter", "scroll : showListItemScrollUpAnimation2() : duration = " + duration);

            ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
            anim.setDuration(duration);

            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    float tmp = translate * fraction;
                    float f = tmp - tranTmp;
                    tranTmp = tmp;
                    if (listener != null) {
                        listener.update((int) f);
                    }
                }
            });
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.animationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scroll-up steps plus a single end notification.
     */
    public interface ListItemScrollUpListener2 {
        void update(int translationY);

        void animationEnd();
    }


    /**
     * Blends the layout's background between two ARGB colors over 800 ms with ArgbEvaluator,
     * setting each intermediate color with setBackgroundColor, then notifies the listener; unlike
     * fade_color no drawable replaces the result, so after a full run the view ends on toColor.
     */
    public static Animator showRtgcJobCompleteAnimation(View layout, int fromColor, int toColor, RtgcJobCompleteListener listener) {

        ValueAnimator animator = null;
        try {
            Log.d("Animation", "showRtgcJobCompleteAnimation()");
            animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
            animator.setDuration(800);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofObject with ArgbEvaluator yields boxed Integer values, so the cast unboxes
                    // a packed ARGB color.
                    int color = (int) animation.getAnimatedValue();
                    layout.setBackgroundColor(color);
                    layout.requestLayout();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (listener != null) {
                        listener.animationEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return animator;
    }

    /**
     * Notified once the color blend ends, including after a cancel.
     */
    public interface RtgcJobCompleteListener {
        void animationEnd();
    }


    /**
     * Fade-in form; passes isReverse false.
     */
    public static Animation showRtgcMoveDisplayAnimation(View view, RtgcMoveDisplayListener listener) {
        return showRtgcMoveDisplayAnimation(view, listener, false);
    }

    /**
     * Fades the view in, or out when isReverse is true, over 300 ms as a view animation and
     * reports start and end to the listener.
     */
    public static Animation showRtgcMoveDisplayAnimation(View view, RtgcMoveDisplayListener listener, boolean isReverse) {

        Animation animation = null;
        try {

            Log.d("Animation", "showRtgcMoveDisplayAnimation()");

            animation = new AlphaAnimation(0.0f, 1.0f);
            if (isReverse) {
                animation = new AlphaAnimation(1.0f, 0.0f);
            }

            // No fill after is set, so once done the view draws at its normal alpha again; after a
            // fade-out the listener's animationEnd must hide the view if it should stay invisible.
            animation.setDuration(300);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (listener != null) {
                        listener.animationStart();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (listener != null) {
                        listener.animationEnd();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // startAnimation replaces any view animation already running on the view.
            view.startAnimation(animation);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return animation;
    }

    public interface RtgcMoveDisplayListener {
        void animationStart();

        void animationEnd();
    }


    /**
     * Spins the view forever around its own centre, 2 s per turn at constant speed; the returned
     * animation is what stopAnimation needs to end it.
     */
    public static RotateAnimation startRotateAnimation(View view) {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
        return rotate;
    }

    /**
     * Null-tolerant stop for the animations returned above, such as the rotation or the fade from
     * showRtgcMoveDisplayAnimation.
     */
    public static void stopAnimation(Animation animation) {
        if (animation != null) {
            animation.cancel();
        }
    }

}
