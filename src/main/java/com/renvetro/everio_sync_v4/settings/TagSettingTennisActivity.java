/*
 * Shows the tennis rules (sets, games, advantage, tiebreak) as a preference screen. The activity
 * copies the game-start flag from its launching intent into the fragment's arguments, and the
 * fragment uses it to lock all four rule preferences while a game runs. Each preference takes its
 * choices from a TagTypes enum. The tiebreak choices follow the set count, both when the screen
 * opens and whenever the set count changes. Every accepted change sets RESULT_OK, so the launching
 * screen can tell the rules were touched.
 */
package com.renvetro.everio_sync_v4.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.renvetro.everio_sync_v4.IgnoreSleep;
import com.renvetro.everio_sync_v4.R;
import com.renvetro.everio_sync_v4.platform.data.TagTypes;
import com.renvetro.everio_sync_v4.platform.preference.TagTennisRulePreference;

/**
 * テニスのルール設定画面.
 * 設定値は TagPreferenceManager.getRuleConfig で読み出される。
 */
public class TagSettingTennisActivity extends AppCompatActivity {
    private static final String TAG="TagSettingTennisAct";
    private static final boolean D=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment along with its arguments.
        if (savedInstanceState == null) {
            TennisFragment fragment = new TennisFragment();
            Bundle args = new Bundle();
            // The flag is false when the intent lacks the extra, which leaves the rules editable.
            args.putBoolean(
                    getString(R.string.KEY_EX_TAG_ISGAMESTART),
                    getIntent().getBooleanExtra(getString(R.string.KEY_EX_TAG_ISGAMESTART), false)
            );
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new IgnoreSleep(this).setSleep();
    }

    /**
     * テニスのルール(セット数、ゲーム数、アドバンテージ、タイブレーク)の設定.
     */
    public static class TennisFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.tag_pref_tennis);

            // ゲーム中はルールを変更できない
            boolean isGameStart = false;
            if (getArguments() != null) {
                isGameStart = getArguments().getBoolean(getString(R.string.KEY_EX_TAG_ISGAMESTART), false);
            }

            TagTennisRulePreference sets = findPreference(getString(R.string.KEY_PREF_TAG_NUM_OF_SETS));
            sets.setData(TagTypes.NumOfSets.values());
            TagTennisRulePreference games = findPreference(getString(R.string.KEY_PREF_TAG_NUM_OF_GAMES));
            games.setData(TagTypes.NumOfGames.values());
            TagTennisRulePreference advantage = findPreference(getString(R.string.KEY_PREF_TAG_ADVANTAGE_TYPE));
            advantage.setData(TagTypes.AdvantageType.values());
            // Runs once from the stored set count, so the tiebreak list is narrowed before the
            // user sees it, not only after a change.
            setTiebreakData(sets.getValue());

            for (TagTennisRulePreference pref : new TagTennisRulePreference[] {
                    sets, games, advantage,
                    findPreference(getString(R.string.KEY_PREF_TAG_TIEBREAK_TYPE))}) {
                pref.setOnPreferenceChangeListener(this);
                pref.setEnabled(!isGameStart);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The change listener runs before the new value is saved, so the tiebreak list is
            // rebuilt from newValue rather than from sets.getValue().
            if (getString(R.string.KEY_PREF_TAG_NUM_OF_SETS).equals(preference.getKey())) {
                setTiebreakData((String) newValue);
            }
            // 呼び出し元に変更を伝える
            getActivity().setResult(Activity.RESULT_OK);
            // Returning true lets every change be saved; nothing is rejected here.
            return true;
        }

        /**
         * タイブレークの選択肢をセット数に合わせる.
         * 1セットマッチでは「なし」「全セット7ポイント」のみ選べる。
         */
        private void setTiebreakData(String numOfSets) {
            TagTennisRulePreference tiebreak = findPreference(getString(R.string.KEY_PREF_TAG_TIEBREAK_TYPE));
            if (TagTypes.NumOfSets.Set1.name().equals(numOfSets)) {
                tiebreak.setData(new TagTypes.TiebreakType[] {
                        TagTypes.TiebreakType.No, TagTypes.TiebreakType.AllSet7Point});
                // A negative index means the saved tiebreak is not one of the two Set1 choices, so
                // it is reset to AllSet7Point and the stored value stays selectable.
                if (tiebreak.findIndexOfValue(tiebreak.getValue()) < 0) {
                    tiebreak.setValue(TagTypes.TiebreakType.AllSet7Point.name());
                }
            } else {
                // For any other set count every TiebreakType is offered again, and the current
                // value is left unchanged.
                tiebreak.setData(TagTypes.TiebreakType.values());
            }
        }
    }
}
