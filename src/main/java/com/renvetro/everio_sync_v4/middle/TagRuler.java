/*
 * Keeps two teams' set, game and point counts for a scoreboard and applies the rules in a
 * RuleConfig to them. For WithSet and NoSet boards the caller adds points and sets directly. For
 * Tennis, addPoint adds one point and tennisAddPoint moves on to tennisAddGame and tennisAddSet
 * when a game, tiebreak, set or input-limit threshold is reached. The state checks (isDeuce,
 * isTiebreak, isFinalSet, isPlayEnd) are recomputed from mScore on each call, so the score counts
 * are the only state the rules depend on.
 */
package com.renvetro.everio_sync_v4.middle;

import com.renvetro.everio_sync_v4.platform.data.TagTypes;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.AdvantageType;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.BoardType;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.NumOfGames;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.NumOfSets;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.RuleConfig;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.TiebreakType;

// スコアボードデータを取り扱う
public class TagRuler {
	private static final boolean D = false;
	private static final String TAG = "Ruler";

	// テニスの最大点数
	private static final int MAXVAL_TENNISPOINTS = 999;

	// テニスの最大ゲーム数
	private static final int MAXVAL_TENNISGAMES = 99;

	// ルール設定
	private RuleConfig mRule = new RuleConfig();

	// スコア情報
	private TotalScore mScore = new TotalScore();

	/**
	 * Copies the score into new TeamScore objects, so later point changes on either ruler do not
	 * show in the other.
	 */
	public TagRuler(TagRuler ruler) {
		// ruleの内容を再生成
		mRule = new TagTypes.RuleConfig(ruler.mRule);

		mScore = new TotalScore(ruler.mScore);
	}

	/**
	 * The given RuleConfig is kept by reference. Side A becomes team0 and side B becomes team1.
	 */
	public TagRuler(final RuleConfig ruleConfig, int pointA, int gameA, int setA, int pointB, int gameB, int setB) {
		mRule = ruleConfig;

		// スコアの初期値
		TeamScore team0 = new TeamScore(setA, gameA, pointA);
		TeamScore team1 = new TeamScore(setB, gameB, pointB);
		mScore = new TotalScore(team0, team1);
	}

	/**
	 * Keeps the passed score object, so adding points through this ruler changes the caller's
	 * TotalScore in place.
	 */
	public TagRuler(final RuleConfig ruleConfig, TotalScore score) {
		mRule = ruleConfig;
		// スコアの初期値
		mScore = score;
	}

	// ルール設定の取得
	public RuleConfig getRuleConfig() {
		return mRule;
	}

	// 競技種類の取得
	public BoardType getBoardType() {
		return mRule.boardType;
	}

	// 全てのスコア情報を取得
	public TotalScore getTotalScore() {
		return mScore;
	}

	//
	// 通常の競技用メソッド
	//

	// セット数を取得
	public int getSet(int team) {
		// Any team value other than 0 selects team1; the same holds in every per-team accessor
		// below.
		if (team == 0) {
			return mScore.team0.set;
		} else {
			return mScore.team1.set;
		}
	}

	// ゲーム数をを取得する
	public int getGame(int team) {
		if (team == 0) {
			return mScore.team0.game;
		} else {
			return mScore.team1.game;
		}
	}

	// 点数をを取得する
	public int getPoint(int team) {
		if (team == 0) {
			return mScore.team0.point;
		} else {
			return mScore.team1.point;
		}
	}

	//
	// テニス用メソッド
	//

	private TeamScore getTeamScore(int team) {
		if (team == 0) {
			return mScore.team0;
		} else {
			return mScore.team1;
		}
	}
	
	private TeamScore getOtherTeamScore(int team) {
		if (team == 0) {
			return mScore.team1;
		} else {
			return mScore.team0;
		}
	}

	// 点数をを取得する
	public int getPointTennisExp(int team) {
		TeamScore mine = getTeamScore(team);
		TeamScore opp = getOtherTeamScore(team);

		// Outside tennis, and during any tiebreak, the raw point count is shown instead of
		// 15/30/40.
		if (mRule.boardType != BoardType.Tennis || isTiebreak()) {
			return mine.point;
		}

		switch (mine.point) {
		case 0:
			return 0;
		case 1:
			return 15;
		case 2:
			return 30;
		case 3:
			return 40;

		// Past three points, -1 marks this team as leading (advantage). For example, mine 4 and
		// opp 3 returns -1, and 4-4 returns 40.
		default:
			if (opp.point < mine.point) {
				return -1;
			} else {
				return 40;
			}
		}
	}

	// 点数を加える。 テニスの場合はvalを使わず1点加える
	public void addPoint(int team, int val) {
		// For WithSet and NoSet, val is added as given, so a negative val lowers the score. Tennis
		// ignores val.
		switch (mRule.boardType) {
		case WithSet:
		case NoSet:
			if(team == 0) {
				mScore.team0.point += val;
			}else {
				mScore.team1.point += val;
			}
			break;
		case Tennis:
			tennisAddPoint(team);
			break;
		}
	}

	// セットを加える
	public void addSet(int team, int val) {
		// Tennis sets only change through tennisAddSet, when a set is won.
		switch (mRule.boardType) {
		case WithSet:
		case NoSet:
			if(team == 0) {
				mScore.team0.set += val;
			}else {
				mScore.team1.set += val;
			}
			break;
		case Tennis:
			// テニスの場合はセット入力は不可
			break;
		}
	}

	private void tennisAddPoint(int team) {
		TeamScore mine = getTeamScore(team);
		TeamScore opp = getOtherTeamScore(team);

		// プレイ終了済みは何もしない
		if(isPlayEnd()) {
			return;
		}

		// At the 999 limit the point is not incremented. The tied case is settled instead: a
		// tiebreak gives the set, a deuce lowers the opponent's point (999-999 becomes 999-998, an
		// advantage), and otherwise the game is awarded.
		if(MAXVAL_TENNISPOINTS <= mine.point) {
			// 点数の入力上限に達している
			if(isTiebreak()) {
				tennisAddSet(team);
			}else if(isDeuce()) {
				opp.point--;
			}else {
				tennisAddGame(team);
			}
			return;
		}

		// 一点追加
		mine.point++;

		// タイブレーククの判定
		switch(getTiebreakPattern()) {
		case MatchForP10 :
		case ForP10:
			// Example: 10-8 wins the tiebreak and the set, while 10-9 continues.
			if((10 <= mine.point) && (2 <= (mine.point - opp.point))) {
				// 10点タイブレークで10点以上でかつ相手と2点差
				tennisAddSet(team);
			}else if(MAXVAL_TENNISPOINTS < mine.point) {
				// 入力上限を超えた
				tennisAddSet(team);
			}
			break;

		case MatchForP7 :
		case ForP7:
			if((7 <= mine.point) && (2 <= (mine.point - opp.point))) {
				// 7点タイブレークで7点以上でかつ相手と2点差
				tennisAddSet(team);
			}else if(MAXVAL_TENNISPOINTS < mine.point) {
				// 入力上限を超えた
				tennisAddSet(team);
			}
			break;

		case NotTb:
		default:
			if(MAXVAL_TENNISPOINTS < mine.point) {
				tennisAddGame(team);
				return;
			}
			// 通常のテニス
			switch(mRule.advantageType){
			case WithAd:
				// With advantage the game needs at least 4 points and a two-point lead: 4-2 wins,
				// 4-3 continues, 5-3 wins.
				if((4 <= mine.point) && (2 <= (mine.point - opp.point))) {
					tennisAddGame(team);
				}else {
					return;
				}
				break;

			case NoAd:
				// With no advantage, the first team to reach 4 wins, even at 4-3.
				if(4 <= mine.point) {
					tennisAddGame(team);
				}else {
					return;
				}
				break;
			case SemiAd:
				// Semi-advantage allows a single deuce. A two-point lead wins from 4, and reaching
				// 5 wins outright, as in 5-4.
				if((4 <= mine.point) && (2 <= (mine.point - opp.point))) {
					tennisAddGame(team);
				}else if(5 <= mine.point) {
					tennisAddGame(team);
				}else {
					return;
				}
				break;
			}
			break;
		}
	}

	private void tennisAddGame(int team) {
		TeamScore mine = getTeamScore(team);
		TeamScore opp = getOtherTeamScore(team);

		// Both point counts are reset for the next game before the set checks run.
		mine.game ++;
		mine.point = 0;
		opp.point = 0;

		// Example with Games6: 6-4 wins the set, 6-5 continues, and 7-5 wins. At 6-6,
		// isOrdinaryTiebreak takes over and the set is then decided by points.
		if(MAXVAL_TENNISGAMES < mine.game) {
			// 最大ゲーム数まで入力
			tennisAddSet(team);
		}else if((2 <= (mine.game - opp.game)) 
				&& (((mRule.numOfGames == NumOfGames.Games4) && (4 <= mine.game)) 
						|| ((mRule.numOfGames == NumOfGames.Games6) && (6 <= mine.game)) 
						|| ((mRule.numOfGames == NumOfGames.Games8) && (8 <= mine.game)))) {
			// ゲーム差が2以上でかつ必要数以上(4,6,8ゲーム)
			tennisAddSet(team);
		}
	}

	/**
	 * The match result is not stored here; isPlayEnd reads it from the set counts afterward.
	 */
	private void tennisAddSet(int team) {
		TeamScore mine = getTeamScore(team);
		TeamScore opp = getOtherTeamScore(team);

		// セット取得
		mine.set ++;
		// ゲームカウントリセット
		mine.game = 0;
		opp.game = 0;
		// ポイントリセット
		mine.point = 0;
		opp.point = 0;
	}

	public boolean isDeuce() {
		if(mRule.boardType != BoardType.Tennis) {
			return false;
		}
		if(isTiebreak()) {
			return false;
		}

		// With advantage, deuce holds at any equal score of 3 or more, including a return to equal
		// after an advantage. NoAd never reports deuce.
		if((mRule.advantageType == AdvantageType.WithAd) 
				&& (mScore.team0.point == mScore.team1.point) 
				&& (3 <= mScore.team0.point)) {
			// 有利不利のルールでデュース
			return true;
		}
		
		// Semi-advantage counts as deuce only at exactly 3-3.
		if((mRule.advantageType == AdvantageType.SemiAd) 
				&& (mScore.team0.point == mScore.team1.point) 
				&& (3 == mScore.team0.point)) {
			// セミ有利ルール（3点目の40vs40）
			return true;
		}
		return false;
	}

	public boolean isPlayEnd() {
		if(mRule.boardType != BoardType.Tennis) {
			return false;
		}

		// 取得セット数で勝利チームが確定しているか
		if((mRule.numOfSets == NumOfSets.Set1) 
				&& ((1 <= mScore.team0.set) || (1 <= mScore.team1.set))) {
			// 1セットマッチで取得セット数が1セット以上
			return true;
		}

		if((mRule.numOfSets == NumOfSets.Sets3) 
				&& ((2 <= mScore.team0.set) || (2 <= mScore.team1.set))) {
			// 3セットマッチで取得セット数が2セット以上
			return true;
		}

		if((mRule.numOfSets == NumOfSets.Sets5) 
				&& ((3 <= mScore.team0.set) || (3 <= mScore.team1.set))) {
			// 5セットマッチで取得セット数が3セット以上
			return true;
		}
		return false;
	}

	// 3セットマッチ、5セットマッチの場合はファイナルセットの判定
	private boolean isFinalSet() {
		if((mRule.boardType != BoardType.Tennis) 
				|| (isPlayEnd())) {
			return false;
		}

		// A one-set match never counts as a final set. In a three-set match the final set starts
		// at 1-1 in sets (2 sets played in total).
		if((mRule.numOfSets == NumOfSets.Sets3) 
				&& ((mScore.team0.set + mScore.team1.set) == 2)) {
			// 3セットマッチかつ総取得セット数が2セット
			return true;
		}

		if((mRule.numOfSets == NumOfSets.Sets5) 
				&& ((mScore.team0.set + mScore.team1.set) == 4)) {
			// 5セットマッチかつ総取得セット数が4セット
			return true;
		}

		return false;
	}

	// タイブレークの判定
	public boolean isTiebreak() {
		if(isOrdinaryTiebreak() || isMatchTiebreak()) {
			return true;
		}
		return false;
	}

	// 通常タイブレークの判定
	public boolean isOrdinaryTiebreak() {
		if((mRule.boardType != BoardType.Tennis) 
				|| (isPlayEnd())) {
			return false;
		}

		if(mRule.tiebreakType == TiebreakType.No) {
			return false;
		}

		// Other tiebreak types, including the match and FinalSet10Point types, still reach the
		// game check below. So this can be true in the final set alongside isMatchTiebreak.
		if((mRule.tiebreakType == TiebreakType.ExcludeFinalSet) 
				&& isFinalSet()) {
			// ファイアルセットのときは、設定によってタイブレークしない設定がある
			return false;
		}

		boolean result = false;

		// ゲーム数にて判定
		if((mRule.numOfGames == NumOfGames.Games4) 
				&& (mScore.team0.game == 4) 
				&& (mScore.team1.game == 4)) {
			// 4ゲーム先取の場合は4ゲームでタイブレーク
			result = true;
		}else if((mRule.numOfGames == NumOfGames.Games6) 
				&& (mScore.team0.game == 6) 
				&& (mScore.team1.game == 6)) {
			// 6ゲーム先取の場合は6ゲームでタイブレーク
			result = true;
		}else if((mRule.numOfGames == NumOfGames.Games8) 
				&& (mScore.team0.game == 8) 
				&& (mScore.team1.game == 8)) {
			// 8ゲーム先取の場合は8ゲームでタイブレーク
			result = true;
		}

		return result;
	}

	// マッチタイブレークの判定
	public boolean isMatchTiebreak() {
		if((mRule.boardType != BoardType.Tennis) 
				|| (isPlayEnd())){
			return false;
		}

		boolean result = false;

		// The game counts are not checked, so the whole final set from 0-0 is played as a single
		// tiebreak.
		if((mRule.tiebreakType == TiebreakType.MatchTiebreak7) 
				&& isFinalSet()) {
			result = true;
		}

		if((mRule.tiebreakType == TiebreakType.MatchTiebreak10) 
				&& isFinalSet()) {
			result = true;
		}
		return result;
	}

	private enum TiebreakPattern {
		NotTb,
		ForP7,
		ForP10,
		MatchForP7,
		MatchForP10,
	};

	/**
	 * The match tiebreak is checked first, so it overrides an ordinary tiebreak in the final set.
	 */
	private TiebreakPattern getTiebreakPattern() {
		if(mRule.boardType != BoardType.Tennis) {
			return TiebreakPattern.NotTb;
		}

		if(isMatchTiebreak()) {
			if(mRule.tiebreakType == TiebreakType.MatchTiebreak7) {
				return TiebreakPattern.MatchForP7;
			}
			return TiebreakPattern.MatchForP10;
		}else if(isOrdinaryTiebreak()) {
			// With FinalSet10Point, a tiebreak in the final set goes to 10 points; every other
			// ordinary tiebreak goes to 7.
			if((mRule.tiebreakType == TiebreakType.FinalSet10Point) 
					&& isFinalSet()) {
				return TiebreakPattern.ForP10;
			}
			return TiebreakPattern.ForP7;
		}

		return TiebreakPattern.NotTb;
	}

	// 全体
	public static class TotalScore {
		/**
		 * team0 is side A as passed to the ruler; team1 is side B.
		 */
		public TeamScore team0;
		public TeamScore team1;

		public TotalScore() {
			team0 = new TeamScore();
			team1 = new TeamScore();
		}

		public TotalScore(TeamScore team0, TeamScore team1) {
			this.team0 = team0;
			this.team1 = team1;
		}

		public TotalScore(final TotalScore score) {
			// A null source yields a 0-0-0 score for both teams.
			if(score != null) {
				// 得点のコピー
				team0 = new TeamScore(score.team0);
				team1 = new TeamScore(score.team1);
			}else {
				team0 = new TeamScore();
				team1 = new TeamScore();
			}
		}
	}

	// チームごとのスコア
	public static class TeamScore {
		/**
		 * This is the raw number of points won, not the 15/30/40 value that getPointTennisExp
		 * shows.
		 */
		public int point;
		public int game;
		public int set;

		public TeamScore() {
			set = 0;
			game = 0;
			point = 0;
		}

		public TeamScore(int set, int game, int point) {
			this.set = set;
			this.game = game;
			this.point = point;
		}

		public TeamScore(TeamScore score) {
			if(score != null) {
				// 得点のコピー
				this.point = score.point;
				this.game = score.game;
				this.set = score.set;

			}else {
				this.set = 0;
				this.game = 0;
				this.point = 0;
			}
		}
	}
}
