/*
 * Dialog preference that stores a port number as a string and checks it against the 0 to 65535
 * range. getPort reads the stored value; savePort writes a value only when isValidPort accepts it,
 * then refreshes the preference's display through notifyChanged.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.renvetro.everio_sync_v4.R;

/**
 * ポート番号入力設定.
 *
 */
public class InputPortPreference extends DialogPreference {
    /** ポート番号の範囲 */
    public static final int PORT_MIN = 0;
    public static final int PORT_MAX = 65535;

    public InputPortPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public InputPortPreference(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.dialogPreferenceStyle);
    }

    /**
     * 設定ポート番号の取得(文字列で保存)
     *
     * @return ポート番号
     */
    public String getPort() {
        // Falls back to "80" when nothing has been saved.
        return getPersistedString("80");
    }

    /**
     * ポート番号の保存
     *
     * @param port
     */
    public void savePort(final String port) {
        // An invalid value is dropped without any signal; nothing is stored.
        if (isValidPort(port)) {
            persistString(port);
            notifyChanged();
        }
    }

    /**
     * ポート番号として正しいか(0～65535の数値)
     *
     * @param port 入力値
     * @return 正しければtrue
     */
    public static boolean isValidPort(final String port) {
        try {
            // parseInt accepts a leading sign, so "+80" passes and "-1" fails the range check;
            // "abc", an empty string, null and values past int range throw and give false.
            final int value = Integer.parseInt(port);
            return (PORT_MIN <= value) && (value <= PORT_MAX);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
