/*
 * Plays whole game flows on the emulated phone: keys are pressed and frames ticked through Phone,
 * and state is read from GameScreen statics or from private fields fetched by name with Phone.get.
 * MenuTest and LevelTest supply the starting points: the main menu, or a level and step entered
 * directly. Tests share static game state, so each sets the counters and masks it asserts on
 * before acting.
 */
package Asterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** New game, continue, results, saving and the in-level menu. */
public class FlowTest {

    /**
     * The results screen is the value of the screen's stageState field, so it is only meaningful
     * after finish or a transition to state 3.
     */
    static StageScreen results() throws Exception {
        return (StageScreen) Phone.get(Phone.screen, "stageState");
    }

    /**
     * Unboxes an int field read by name; a field of another type fails on the cast.
     */
    static int get(Object target, String name) throws Exception {
        return ((Integer) Phone.get(target, name)).intValue();
    }

    /** Ends the level, after a moment of play, with the goals found, and shows the results. */
    static StageScreen finish(int lifeItems, int helmets, int coins) throws Exception {
        Thread.sleep(10);
        Utils.lifeItemsFound = lifeItems;
        Utils.helmetsFound = helmets;
        Utils.coinsFound = coins;
        // State 3 is the one that reaching the exit also leads to, so setting it here skips
        // walking to the exit.
        GameScreen.nextState = 3;
        Phone.tick();
        Phone.settle();
        return results();
    }

    /** Ticks until the transition is over and the state it leads to is running. */
    static void arrive() throws Exception {
        Phone.settle();
        Phone.tick();
    }

    @Test
    public void newGameAsksThenShowsThePagesThenTheFirstLevel() throws Exception {
        MenuTest.mainMenu();
        // Lives and level are set away from the new-game values first, so the later asserts on 3
        // and 0 prove that a new game resets them.
        GameScreen.lives = 1;
        GameScreen.levelIndex = 1;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(4, MenuTest.state());
        // The left soft key on the state 4 question goes back to state 1 without starting a game.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, MenuTest.state());

        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, GameScreen.lives);
        assertEquals(0, GameScreen.levelIndex);
        arrive();
        Object pages = Phone.get(Phone.get(Phone.screen, "optionsState"), "scroller");
        Phone.pace(2);
        assertEquals(Assets.getText(38), Phone.get(pages, "text"));
        // Pages appear with a delay, so this waits up to 2000 paced steps for the second page
        // instead of a fixed time.
        for (int i = 0; i < 2000 && !Assets.getText(39).equals(Phone.get(pages, "text")); ++i) {
            Phone.pace(1);
        }
        assertEquals(Assets.getText(39), Phone.get(pages, "text"));

        // Any key on the pages goes straight to the level, as OptionsState does when lastKey is
        // not -1.
        Phone.press(Phone.DOWN);
        arrive();
        assertNotNull(GameScreen.levelScene);
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(0, GameScreen.stepIndex);
    }

    @Test
    public void continueStartsTheSavedGameOrANewOne() throws Exception {
        try {
            // Without the store, continuing has no saved game and falls back to a new game, shown
            // by lives reset to 3 and the option pages.
            RecordStore.deleteRecordStore("asterix");
        } catch (Exception e) {
            // no store yet
        }
        MenuTest.mainMenu();
        GameScreen.lives = 1;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(5, MenuTest.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, GameScreen.lives);
        arrive();
        assertNotNull(Phone.get(Phone.screen, "optionsState"));

        GameScreen.levelIndex = 1;
        GameScreen.stepIndex = 0;
        GameScreen.lives = 2;
        GameScreen.totalScore = 40;
        Utils.saveRecord(2);
        // Counters are reset before continuing, so level 1, 2 lives and a total of 40 can only
        // come from the saved record.
        GameScreen.resetCounters(true);
        MenuTest.mainMenu();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        arrive();
        assertNotNull(GameScreen.levelScene);
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(2, GameScreen.lives);
        assertEquals(40, GameScreen.totalScore);
    }

    @Test
    public void resultsShowGoalsWithIconsAndScore() throws Exception {
        LevelTest.level(0, 0);
        StageScreen results = finish(1, 0, 3);
        assertEquals(50 + 3, get(results, "score"));
        // Level 0 step 0 holds 1 life item, 1 helmet and 16 coins, so finding 1, 0 and 3 gives one
        // met goal drawn green and two unmet goals drawn red. The score 53 matches 50 per life
        // item and 1 per coin.
        assertEquals(0x30C030, Phone.pixel(140, 90));
        assertEquals(0xE03030, Phone.pixel(140, 110));
        assertEquals(0xE03030, Phone.pixel(140, 130));

        Phone.press(Phone.FIRE);
        assertEquals(1, get(results, "phase"));
        Dialog dialog = (Dialog) Phone.get(results, "dialog");
        assertTrue(dialog.isShown());
        assertEquals(Assets.getText(32), Phone.get(dialog, "left"));
        assertEquals(Assets.getText(33), Phone.get(dialog, "right"));
    }

    @Test
    public void saveThenNextGoesOnUnlockingTheSecondStepOnlyWithAllGoals() throws Exception {
        GameScreen.unlockedMask = 0;
        GameScreen.clearedMask = 0;
        LevelTest.level(0, 0);
        StageScreen results = finish(0, 0, 1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(Assets.getText(46), Phone.get(results, "message"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(Assets.getText(47), Phone.get(results, "message"));
        // Level 0 is written back before loading, so reading 1 after loadRecord(2) proves the
        // saved record holds the next level.
        GameScreen.levelIndex = 0;
        assertTrue(Utils.loadRecord(2));
        assertEquals(1, GameScreen.levelIndex);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        arrive();
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(0, GameScreen.stepIndex);
        assertNotNull(GameScreen.levelScene);

        LevelTest.level(0, 0);
        // Finding every goal sets bit 0 of unlockedMask, and record 1 restores it. This opens step
        // 1 of level 0 instead of the next level.
        finish(Utils.lifeItemsTotal, Utils.helmetsTotal, Utils.coinsTotal);
        assertEquals(1, GameScreen.unlockedMask);
        Phone.press(Phone.FIRE);
        GameScreen.unlockedMask = 0;
        Utils.loadRecord(1);
        assertEquals(1, GameScreen.unlockedMask);
        Phone.press(Phone.SOFT_RIGHT);
        arrive();
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(1, GameScreen.stepIndex);
    }

    @Test
    public void lastLevelAndLastLifeGoBackToTheMenuThroughTheHeldMessage() throws Exception {
        GameScreen.unlockedMask = 0;
        LevelTest.level(1, 0);
        finish(0, 0, 0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, get(results(), "phase"));
        long start = System.currentTimeMillis();
        Phone.press(Phone.SOFT_RIGHT);
        arrive();
        // The held message keeps the player waiting at least 5000 ms before the menu returns.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(0, MenuTest.state());
        assertNotNull(MenuTest.menu());

        LevelTest.level(0, 0);
        GameScreen.lives = 0;
        GameScreen.health = 1;
        GameObject.invulnerableTimer = 0;
        // 160,95 is the pit spot from LevelTest, where a fall costs health; with 1 health and no
        // lives left the game ends.
        LevelTest.player(160, 95, 0);
        start = System.currentTimeMillis();
        for (int i = 0; i < 30 && GameScreen.transitionPhase == -1; ++i) {
            Phone.tick();
        }
        arrive();
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertNotNull(MenuTest.menu());
    }

    @Test
    public void softKeyMenuResumesOrLeavesAndItsTimeIsNotPlayTime() throws Exception {
        long start = System.currentTimeMillis();
        LevelTest.level(0, 0);
        Phone.ticks(3);
        int x = LevelTest.x(GameScreen.player);
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(((Boolean) Phone.get(Phone.screen, "menuOpen")).booleanValue());
        // While the menu is open, play is frozen, so holding right leaves the player where it was.
        Phone.hold(Phone.RIGHT, 10);
        assertEquals(x, LevelTest.x(GameScreen.player));
        Phone.press(Phone.UP);
        assertEquals(1, get(Phone.screen, "menuSelection"));
        Phone.press(Phone.DOWN);
        assertEquals(0, get(Phone.screen, "menuSelection"));
        // The 300 ms spent in the menu must not count, so playTime stays at least that far below
        // the wall-clock time.
        Thread.sleep(300);
        Phone.press(Phone.FIRE);
        assertFalse(((Boolean) Phone.get(Phone.screen, "menuOpen")).booleanValue());
        finish(0, 0, 0);
        assertTrue(GameScreen.playTime <= System.currentTimeMillis() - start - 300);

        LevelTest.level(0, 0);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The second menu entry leaves the level, asking for state 1.
        assertEquals(1, GameScreen.nextState);
    }

    @Test
    public void resumingAfterAPauseWaitsForFire() throws Exception {
        MenuTest.mainMenu();
        Phone.midlet.pauseApp();
        assertTrue(GameScreen.paused);
        Phone.midlet.startApp();
        assertFalse(GameScreen.paused);
        // After resuming, the first key is ignored until fire is pressed: down leaves the
        // selection at 0, and fire opens nothing.
        Phone.press(Phone.DOWN);
        assertEquals(0, MenuTest.selected());
        Phone.press(Phone.FIRE);
        assertEquals(0, MenuTest.state());
        Phone.press(Phone.DOWN);
        assertEquals(1, MenuTest.selected());
    }

    @Test
    public void runningTotalAndBestGrowOncePerLevel() throws Exception {
        GameScreen.totalScore = 100;
        GameScreen.bestScore = 0;
        LevelTest.level(0, 0);
        finish(1, 1, 5);
        Phone.ticks(30);
        // The expected total 100 + 50 + 20 + 5 matches 50 per life item, 20 per helmet and 1 per
        // coin. Thirty extra ticks check that it is added only once.
        assertEquals(100 + 50 + 20 + 5, GameScreen.totalScore);
        assertEquals(GameScreen.totalScore, GameScreen.bestScore);
    }
}
