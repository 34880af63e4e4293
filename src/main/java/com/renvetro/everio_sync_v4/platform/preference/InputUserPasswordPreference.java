/*
 * Keeps a user name and a password together as one persisted string of the form "user:password"
 * and splits it again when read. getUsername and getPassword both split the stored text at its
 * first colon, and saveUserPass writes the joined form back.
 */
package com.renvetro.everio_sync_v4.platform.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.renvetro.everio_sync_v4.R;

/**
 * ユーザ名/パスワード入力設定.
 *
 */
public class InputUserPasswordPreference extends DialogPreference {
    /**
     * コンストラクタ.
     *
     * @param context
     * @param attributeSet
     * @param defStyleAttr
     * @param defStyleRes
     */
    public InputUserPasswordPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public InputUserPasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.dialogPreferenceStyle);
    }

    /**
     * 設定ユーザ名/パスワードの取得
     *
     * @return ユーザ/パスワード
     */
    public String getUsername() {
        final String userPass = getPersistedString("");
        final int index = userPass.indexOf(':');
        // With no colon, the whole stored text counts as the user name, and nothing stored gives
        // "". For example, "ab:cd:e" gives "ab".
        return (index < 0) ? userPass : userPass.substring(0, index);
    }
    public String getPassword() {
        final String userPass = getPersistedString("");
        final int index = userPass.indexOf(':');
        // The password is everything after the first colon, so "ab:cd:e" gives "cd:e". Because of
        // this, a colon typed into the user name ends up in the password when read back.
        return (index < 0) ? "" : userPass.substring(index + 1);
    }

    /**
     * ユーザ名/パスワードの保存
     *
     * @param username
     * @param password
     */
    public void saveUserPass(final String username, final String password) {
        // If either argument is null, nothing is written and the earlier stored value stays.
        if ((null != username) && (null != password)) {
            final String userPass = username + ":" + password;
            super.persistString(userPass);
        }
    }
}
