package io.ionic.univ.test;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

/**
 * Holds the Activity and root view given to init. Each method logs and skips its step when the
 * reference it needs is null, and reset() drops both.
 */
public class OrientationHelper {

    public static final String TAG = OrientationHelper.class.getSimpleName();

    /**
     * delay (in milliseconds) used to run immersive mode change again.
     */
    public static final int DELAY_FOR_REPEATED_INVOCATION_MILLIS = 400;

    /**
     * whether immersive mode should be activated when player is in horizontal orientation.
     */
    public final boolean shouldSetImmersiveOnLandscape;

    // Views
    private Activity activity;
    private View rootView;

    /**
     * Constructor using default immersive mode orientation (would be activated on landscape) (i.e. {@link #OrientationHelper(boolean)}
     * called with {@code true} value).
     */
    public OrientationHelper() {
        // Immersive mode is applied in landscape by default.
        this(true);
    }

    /**
     * Constructor
     *
     * @param shouldSetImmersiveOnLandscape whether immersive mode should be activated when player is in horizontal orientation.
     */
    public OrientationHelper(boolean shouldSetImmersiveOnLandscape) {
        this.shouldSetImmersiveOnLandscape = shouldSetImmersiveOnLandscape;
    }

    /**
     * Set immersive mode on/off.
     *
     * @param immersive     whether immersive mode should be activated (i.e. {@code true}) or disabled.
     * @param viewToApplyOn {@link View} instance used to set {@link View#setSystemUiVisibility(int)} for.
     */
    public void applyImmersiveMode(boolean immersive, View viewToApplyOn) {
        changeImmersiveModeInternal(immersive, viewToApplyOn);
    }

    /**
     * Set immersive mode on/off for existing view.
     *
     * @param immersive whether immersive mode should be activated (i.e. {@code true}) or disabled.
     * @see #init(Activity, View)
     */
    public void changeImmersiveMode(boolean immersive) {
        changeImmersiveModeInternal(immersive, rootView);
    }

    /**
     * Set immersive mode on/off and delay running this code again (same as
     * {@link #changeImmersiveMode(boolean)}, but with additional logic running the same code again after timeout).
     *
     * @param immersive whether immersive mode should be activated (i.e. {@code true}) or disabled.
     * @see #init(Activity, View)
     */
    public void changeImmersiveModeWithDelay(final boolean immersive) {

        changeImmersiveMode(immersive);

        View baseView = rootView;
        if (baseView != null) {
            baseView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This reads rootView when it runs 400 ms later, so a reset() in between makes
                    // the repeat log and do nothing.
                    changeImmersiveMode(immersive);
                }
            }, DELAY_FOR_REPEATED_INVOCATION_MILLIS);
        } else {
            Log.w(TAG, "Can't perform delayed immersive mode change; baseView == null");
        }
    }

    /**
     * Allow rotating screen.
     */
    public void disableForceOrientation() {
        if (activity == null) {
            Log.w(TAG, "disableForceOrientation: Activity is null.");
            return;
        }

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Set whether screen can be rotated.
     *
     * @param orientation {@link ActivityInfo#screenOrientation} value.
     */
    public void forceOrientation(int orientation) {
        if (activity == null) {
            Log.w(TAG, "disableForceOrientation: Activity is null.");
        } else {
            activity.setRequestedOrientation(orientation);
        }

        // Only these two constants count as landscape; every other value, sensor and reverse
        // landscape included, turns immersive mode off. This still runs when activity is null,
        // because it only needs rootView.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
            changeImmersiveMode(shouldSetImmersiveOnLandscape);
        } else {
            changeImmersiveMode(false);
        }
    }

    /**
     * Init helper. Call this method to set base {@link View} instance used for changing immersive mode, etc.
     *
     * @param activity {@link Activity} instance.
     * @param rootView root {@link View} instance of that {@link Activity}.
     */
    public void init(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    /**
     * Takes a Configuration.ORIENTATION_* value, not the ActivityInfo constants that
     * forceOrientation takes.
     */
    public void orientationChanged(int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeImmersiveMode(shouldSetImmersiveOnLandscape);
        } else {
            changeImmersiveMode(false);
        }
    }

    /**
     * Reset {@link Activity} and {@link View} references to prevent memory leaks.
     */
    public void reset() {
        activity = null;
        rootView = null;
    }

    private void changeImmersiveModeInternal(boolean immersive, View viewToApplyOn) {
        if (viewToApplyOn == null) {
            Log.w(TAG, "changeImmersiveMode: View is null.");
            return;
        }

        int newFlags;
        if (immersive) {
            // The LAYOUT_* flags lay content out as if the bars were hidden, so it does not jump
            // when they show. With IMMERSIVE_STICKY, a swipe shows the bars only for a moment.
            newFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            // setSystemUiVisibility replaces the whole flag set, so this clears every other flag
            // and keeps only stable layout.
            newFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        viewToApplyOn.setSystemUiVisibility(newFlags);
    }


}
