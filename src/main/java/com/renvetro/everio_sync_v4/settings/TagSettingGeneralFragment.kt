/*
 * A preference screen built from tag_pref_general that routes clicks on its team-list and
 * point-setting entries to the host activity and locks the team list while a game is running.
 */
package com.renvetro.everio_sync_v4.settings

import android.os.Bundle
import android.util.Log

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.renvetro.everio_sync_v4.R

class TagSettingGeneralFragment : PreferenceFragmentCompat() {

    companion object {
        private const val D = false

        fun newInstance(): TagSettingGeneralFragment {
            val fragment = TagSettingGeneralFragment()
            // An empty arguments bundle lets onCreatePreferences read the game-start flag as false
            // unless a caller adds it.
            fragment.arguments = Bundle()
            return fragment
        }

        private var TAG: String = TagSettingGeneralFragment::class.java.simpleName
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        if (D) Log.d(TAG, "onCreatePreferences")
        addPreferencesFromResource(R.xml.tag_pref_general)

        // チーム一覧/得点ボタンの設定は TagSettingGeneralActivity が子画面を開く
        val listener = activity as? Preference.OnPreferenceClickListener
        val teamList = findPreference<Preference>(getString(R.string.KEY_PREF_TAG_TEAMLIST))
        val pointSetting = findPreference<Preference>(getString(R.string.KEY_PREF_TAG_POINT_SETTING))
        // If the host activity does not implement the click listener, the cast gives null and
        // neither entry gets a click handler.
        teamList?.onPreferenceClickListener = listener
        pointSetting?.onPreferenceClickListener = listener

        // ゲーム中はチームを変更できない
        val isGameStart = arguments?.getBoolean(getString(R.string.KEY_EX_TAG_ISGAMESTART), false) ?: false
        // For example, a true flag disables the team list, while a missing bundle or key gives
        // false and leaves it enabled.
        teamList?.isEnabled = !isGameStart
    }
}
