/*
 * Keeps a location interval as a step index stored as an int in the default shared preferences. It
 * turns that index into an interval using a step size and a minimum read from integer resources.
 * The constructor loads these bounds, then the stored index. saveLocationInterval writes an index
 * back and tells the registered callback.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.R;

/**
 * 位置情報取得間隔
 *
 */
public class LocationIntervalPreference extends DialogPreference {
    private final String OFF_STRING;

    /**
     * Holds the step index, not the interval itself. It is -1 when nothing has been stored yet.
     */
    private int currentValue;
    private int add;
    private int minValue;
    private int maxValue;
    private Callback callback;
    private Context context;
    private TextView dialogValue;
    private TextView dialogUnit;

    public interface Callback {
        void onLocationIntervalChanged(int value);
    }

    public LocationIntervalPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.dialogPreferenceStyle);

        if(null != context) {
            // 文字列リソースからスイッチゼロの文字列を読み込む。
            OFF_STRING = context.getString(R.string.SS13);
            this.context = context;
        } else {
            OFF_STRING = "";
            this.context = null;
        }
        callback = null;

        // 定義の読み込み
        Resources res = null;
        if(null != context) {
            res = context.getResources();
        }
        if(null != res) {
            // add, minValue and maxValue stay 0 when the context or its resources are null.
            add = res.getInteger(R.integer.location_period_add);
            minValue = res.getInteger(R.integer.location_period_min_value);
            maxValue = res.getInteger(R.integer.location_period_max);
        }
        // Must come after context is assigned, because the stored value is looked up through it.
        reloadData();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public int getValue() {
        // For example, with a step of 5 and a minimum of 10, index 2 gives 2*5+10 = 20. An unset
        // index of -1 gives minValue minus add.
        return currentValue * add + minValue;
    }

    public void reloadData() {
        // 保存値を読み込む
        currentValue = getStoredLocationInterval();
    }

    // 位置情報取得間隔の保存
    public void saveLocationInterval(int interval) {
        // Negative values are ignored, so nothing is stored and the callback is not called.
        if (interval >= 0) {
            persistInt(interval);
            notifyChanged();
            // 値が変わったら
            if(null != callback) {
                // Runs after the value is persisted and notifyChanged is called, so the listener
                // sees the new stored index.
                callback.onLocationIntervalChanged(interval);
            }
        }
    }

    // 設定済み位置情報取得間隔の取得
    public int getStoredLocationInterval() {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when the key has no value yet.
        int result = sharedPreferences.getInt(context.getString(R.string.KEY_PREF_LOC_PERIOD), -1);
        return result;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(int currentValue) {
        // Changes only the in-memory index; nothing is persisted until saveLocationInterval is
        // called.
        this.currentValue = currentValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }
}
