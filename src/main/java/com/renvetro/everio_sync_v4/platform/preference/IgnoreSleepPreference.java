/*
 * Checkbox preference that, when clicked, calls IgnoreSleep.setSleep on the hosting activity right
 * away. onClick first lets the checkbox toggle and persist its value, then finds the Activity by
 * unwrapping the preference's context.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.renvetro.everio_sync_v4.IgnoreSleep;

/**
 * スリープしない設定.
 *
 */
public class IgnoreSleepPreference extends CheckBoxPreference {
    /**
     * コンストラクタ.
     *
     * @param context
     * @param attrs
     */
    public IgnoreSleepPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 設定変更時、表示中の画面にすぐ反映する
     */
    @Override
    protected void onClick() {
        // super.onClick toggles and stores the checked state, so the new value is already saved
        // when setSleep runs.
        super.onClick();
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity or a non-wrapper context is reached; in
        // the second case nothing is applied.
        while (!(context instanceof Activity) && (context instanceof ContextWrapper)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            setKeepScreen((Activity) context);
        }
    }

    /**
     * 設定値に従い画面のスリープ制御を行う
     *
     * @param activity 対象画面
     */
    public static void setKeepScreen(Activity activity) {
        // A null activity is skipped, so callers may pass one they have not checked.
        if (null != activity) {
            new IgnoreSleep(activity).setSleep();
        }
    }
}
