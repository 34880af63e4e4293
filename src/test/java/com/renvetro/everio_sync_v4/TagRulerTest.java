/*
 * Plain JUnit tests of TagRuler's scoring. The tennis cases build a one-set, six-game RuleConfig
 * through tennis with a chosen advantage and tiebreak rule and given starting game counts. They
 * then feed single points through points and read games, sets, points and the deuce, tiebreak and
 * end flags. The last two tests cover a plain point board and how RuleConfig maps to and from
 * sports ids.
 */
package com.renvetro.everio_sync_v4;

import com.renvetro.everio_sync_v4.middle.TagRuler;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.AdvantageType;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.BoardType;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.NumOfGames;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.NumOfSets;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.RuleConfig;
import com.renvetro.everio_sync_v4.platform.data.TagTypes.TiebreakType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The score board's rules: tennis scoring with advantage and tiebreak, and the sports ids sent at game start. */
public class TagRulerTest {

    /**
     * Only the two game counts vary between cases; every other constructor number stays 0.
     */
    private static TagRuler tennis(AdvantageType ad, TiebreakType tb, int gameA, int gameB) {
        RuleConfig rule = new RuleConfig();
        rule.boardType = BoardType.Tennis;
        rule.numOfSets = NumOfSets.Set1;
        rule.numOfGames = NumOfGames.Games6;
        rule.advantageType = ad;
        rule.tiebreakType = tb;
        return new TagRuler(rule, 0, gameA, 0, 0, gameB, 0);
    }

    /**
     * Each call adds a value of 1, so count is the number of points in a row won by team 0 or 1.
     */
    private static void points(TagRuler ruler, int team, int count) {
        for (int i = 0; i < count; i++) ruler.addPoint(team, 1);
    }

    @Test
    public void advantageNeedsTwoPointsAfterDeuce() {
        TagRuler ruler = tennis(AdvantageType.WithAd, TiebreakType.No, 0, 0);
        points(ruler, 0, 3);
        points(ruler, 1, 3);
        assertTrue(ruler.isDeuce());
        // At 3-3 with advantage play, team 0 shows 40; one more point turns its display into -1.
        assertEquals(40, ruler.getPointTennisExp(0));
        points(ruler, 0, 1);
        assertEquals(-1, ruler.getPointTennisExp(0));   // advantage
        points(ruler, 1, 1);
        assertTrue(ruler.isDeuce());
        // From deuce again, two straight points give team 0 the game, and both point counts drop
        // back to 0.
        points(ruler, 0, 2);
        assertEquals(1, ruler.getGame(0));
        assertEquals(0, ruler.getPoint(0));
        assertEquals(0, ruler.getPoint(1));
    }

    @Test
    public void noAdvantageTakesTheGameAtTheFourthPoint() {
        TagRuler ruler = tennis(AdvantageType.NoAd, TiebreakType.No, 0, 0);
        points(ruler, 0, 3);
        points(ruler, 1, 3);
        // Under NoAd, 3-3 is not deuce, so the very next point, won here by team 1, decides the
        // game.
        assertFalse(ruler.isDeuce());
        points(ruler, 1, 1);
        assertEquals(1, ruler.getGame(1));
    }

    @Test
    public void sixAllPlaysASevenPointTiebreakThatEndsTheOneSetMatch() {
        // Starting at 6-6 in games puts the ruler straight into the tiebreak.
        TagRuler ruler = tennis(AdvantageType.WithAd, TiebreakType.AllSet7Point, 6, 6);
        assertTrue(ruler.isTiebreak());
        points(ruler, 0, 6);
        points(ruler, 1, 6);
        points(ruler, 0, 1);
        assertEquals(0, ruler.getSet(0));               // 7-6 is not two points clear
        points(ruler, 0, 1);
        // At 8-6 team 0 is two points clear, so it takes the set and, with only one set, the
        // match.
        assertEquals(1, ruler.getSet(0));
        assertTrue(ruler.isPlayEnd());
        points(ruler, 1, 1);                            // nothing counts after the match
        assertEquals(0, ruler.getPoint(1));
    }

    @Test
    public void setsAreWonByTwoGamesWhenThereIsNoTiebreak() {
        TagRuler ruler = tennis(AdvantageType.NoAd, TiebreakType.No, 5, 5);
        // Four straight points win a game under NoAd. At 6-5 the set is not yet won without a
        // tiebreak; 7-5 is two games clear and wins it.
        points(ruler, 0, 4);
        assertEquals(6, ruler.getGame(0));
        assertEquals(0, ruler.getSet(0));
        points(ruler, 0, 4);
        assertEquals(1, ruler.getSet(0));
    }

    @Test
    public void pointBoardsAddTheButtonValue() {
        RuleConfig rule = new RuleConfig();
        rule.boardType = BoardType.NoSet;
        // A NoSet board needs only boardType; the rest of RuleConfig stays as its constructor
        // leaves it.
        TagRuler ruler = new TagRuler(rule, 0, 0, 0, 0, 0, 0);
        ruler.addPoint(1, 3);
        ruler.addSet(1, 1);
        assertEquals(3, ruler.getPoint(1));
        assertEquals(1, ruler.getSet(1));
        assertFalse(ruler.isTiebreak());
    }

    @Test
    public void ruleConfigsRoundTripThroughTheirSportsId() {
        RuleConfig tennis = new RuleConfig(3005);
        assertEquals(BoardType.Tennis, tennis.boardType);
        assertEquals(NumOfGames.Games4, tennis.numOfGames);
        assertEquals(AdvantageType.NoAd, tennis.advantageType);
        assertEquals(TiebreakType.AllSet7Point, tennis.tiebreakType);
        assertEquals(3005, tennis.getId());
        // Not every id round-trips: 2500 reads back as 2001 and 9999 as 1, while 3005 comes back
        // unchanged.
        assertEquals(BoardType.WithSet, new RuleConfig(2500).boardType);
        assertEquals(2001, new RuleConfig(2500).getId());
        assertEquals(1, new RuleConfig(9999).getId());
    }
}
