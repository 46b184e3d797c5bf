/*
 * Drives the splash and menus through Phone, stepping the game loop by hand and reading the menu's
 * private fields by reflection to check state, selection, messages and the saved sound setting.
 * Most tests start from a fresh main menu via mainMenu, then send keys with Phone.press, which
 * holds a key for exactly one tick. Waits loop on Phone.pace under a cap and then assert, so a
 * stalled menu fails rather than hangs. The splash and idle pages go by the clock, so those tests
 * also compare wall-clock time.
 */
package Asterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The splash and the menus. */
public class MenuTest {

    /**
     * The menu screen lives in GameScreen's menuState field.
     */
    static MenuScreen menu() throws Exception {
        return (MenuScreen) Phone.get(Phone.screen, "menuState");
    }

    static int state() throws Exception {
        // The state and selectedIndex fields hold Bytes, unboxed here so assertEquals compares
        // ints.
        return ((Byte) Phone.get(menu(), "state")).intValue();
    }

    static int selected() throws Exception {
        return ((Byte) Phone.get(menu(), "selectedIndex")).intValue();
    }

    /** The main menu, fresh and ready for keys. */
    static void mainMenu() throws Exception {
        // Entering state 0 and then 1 reaches the menu without sitting through the splash timing;
        // settle lets the transition end before any key is sent.
        Phone.enter(0);
        Phone.enter(1);
        Phone.settle();
    }

    /** Keeps the game running until the menu reaches the state. */
    static void waitFor(int state) throws Exception {
        // Capped at 3000 paced ticks, so a menu that never reaches the state fails at the assert
        // instead of looping forever.
        for (int i = 0; i < 3000 && state() != state; ++i) {
            Phone.pace(1);
        }
        assertEquals(state, state());
    }

    @Test
    public void splashShowsThreeLogosThenTheMainMenu() throws Exception {
        GameScreen.transitionPhase = -1;
        Phone.enter(0);
        boolean[] seen = new boolean[3];
        // Each tick ORs into seen, so a logo counts if its colour ever appears at the sampled
        // pixel.
        int[] logos = { 0xD04040, 0x40A040, 0x4040D0 };
        long start = System.currentTimeMillis();
        // The splash is over once it asks for a non-zero nextState.
        for (int i = 0; i < 3000 && GameScreen.nextState == 0; ++i) {
            Phone.pace(1);
            for (int j = 0; j < 3; ++j) {
                seen[j] |= Phone.pixel(88, 110) == logos[j];
            }
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertTrue(System.currentTimeMillis() - start > 6000);

        // One more tick applies the pending state, so the menu items exist.
        Phone.tick();
        String[] items = (String[]) Phone.get(menu(), "menuItems");
        assertEquals("Play", items[0]);
        assertEquals("Options", items[1]);
        assertEquals("About", items[2]);
        assertEquals("Exit", items[3]);
    }

    @Test
    public void upAndDownWrapFireOpensBackReturns() throws Exception {
        mainMenu();
        Phone.press(Phone.UP);
        // Up from Play (0) wraps to Exit (3); two downs then go 3 to 0 to 1, Options.
        assertEquals(3, selected());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, selected());
        Phone.press(Phone.FIRE);
        assertEquals(9, state());
        // In options (state 9), up wraps to the last item, whose fire returns to state 0.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(0, state());
    }

    @Test
    public void helpScrollsAndReturnsToOptions() throws Exception {
        mainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The second fire picks the first options item, help, state 17.
        Phone.press(Phone.FIRE);
        assertEquals(17, state());
        assertEquals(Assets.getText(37), Phone.get(menu(), "message"));
        Phone.pace(20);
        assertTrue(((Integer) Phone.get(menu(), "messageScroll")).intValue() > 0);
        // Help leaves on its own once scrolled, back to options.
        waitFor(9);
    }

    @Test
    public void soundAnswerIsSavedInRecordOne() throws Exception {
        mainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(20, state());
        Phone.press(Phone.DOWN);
        assertEquals(20, state());
        // DOWN left the sound question open; SOFT_LEFT answers it with sound off.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(9, state());
        assertEquals(0, GameScreen.soundEnabled);

        // started again: the menu reads record 1
        GameScreen.soundEnabled = 1;
        // Reopening the menu reloads soundEnabled, overwriting the 1 set above.
        mainMenu();
        assertEquals(0, GameScreen.soundEnabled);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameScreen.soundEnabled);
    }

    @Test
    public void creditsScrollAndReturn() throws Exception {
        mainMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(18, state());
        Phone.press(Phone.FIRE);
        assertEquals(Assets.getText(52), Phone.get(menu(), "message"));
        waitFor(18);
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        mainMenu();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // Fire on Exit asks first (state 2); SOFT_LEFT cancels back to the menu.
        assertEquals(2, state());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(0, state());

        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        // The next tick acts on state 4 and ends the MIDlet, after which the emulator holds no
        // context for it.
        assertEquals(4, GameScreen.nextState);
        Phone.tick();
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }

    @Test
    public void idleMenuShowsThePagesUntilAKey() throws Exception {
        long start = System.currentTimeMillis();
        mainMenu();
        for (int i = 0; i < 10000 && !((Boolean) Phone.get(menu(), "showingScroller")).booleanValue(); ++i) {
            Phone.pace(1);
        }
        assertTrue(System.currentTimeMillis() - start >= 30000);

        TextScroller pages = (TextScroller) Phone.get(menu(), "scroller");
        for (int page = 0; page < 3; ++page) {
            // The pages are texts 38, 39 and 40 in order; a growing charIndex over five ticks
            // shows each is typed out.
            for (int i = 0; i < 3000 && !Assets.getText(38 + page).equals(Phone.get(pages, "text")); ++i) {
                Phone.pace(1);
            }
            assertEquals(Assets.getText(38 + page), Phone.get(pages, "text"));
            int typed = ((Integer) Phone.get(pages, "charIndex")).intValue();
            Phone.pace(5);
            assertTrue(((Integer) Phone.get(pages, "charIndex")).intValue() > typed);
        }

        // Any key hides the pages and leaves the menu in state 0.
        Phone.press(Phone.DOWN);
        assertFalse(((Boolean) Phone.get(menu(), "showingScroller")).booleanValue());
        assertEquals(0, state());
    }
}
