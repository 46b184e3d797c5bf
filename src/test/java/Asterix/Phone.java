package Asterix;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The game on MicroEmulator's default device, set up as Headless sets it up, with the record
 * store in memory. The MIDlet starts the game; its canvas is then taken off the display, which
 * stops the update thread, and the tests step the game by hand.
 */
final class Phone {
    /**
     * These codes go straight to pressKey, not through the canvas.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static final GameMIDlet midlet;

    static final GameScreen screen;

    private static final Image image;

    private static final Graphics g;

    static {
        try {
            Headless headless = new Headless();
            List args = new ArrayList();
            // The in-memory record store writes no files, so each run starts with an empty store.
            args.add("--rms");
            args.add("memory");
            ((Common) get(headless, "emulator")).initParams(args,
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);

            // Frames are painted into this 176x220 image, not onto the display. pixel reads them
            // from here.
            image = Image.createImage(176, 220);
            g = image.getGraphics();
            midlet = new GameMIDlet();
            midlet.startApp();
            screen = (GameScreen) get(midlet, "screen");
            Display display = Display.getDisplay(midlet);
            // The canvas must be shown first, so the game's own start has taken place before it is
            // removed.
            while (display.getCurrent() == null || !display.getCurrent().isShown()) {
                Thread.sleep(10);
            }
            Displayable canvas = display.getCurrent();
            // A blank Form hides the canvas, which stops the update thread. From then on, only the
            // tests call update and paint.
            display.setCurrent(new Form(""));
            while (canvas.isShown()) {
                Thread.sleep(10);
            }
            // This gives an update that is already running time to end, so it cannot overlap the
            // tests' ticks.
            Thread.sleep(200);
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions.
            throw new RuntimeException(e.toString());
        }
    }

    /** A private field of the game, read for checking. */
    static Object get(Object target, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so fields inherited from a
        // superclass are not found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** One period of the game loop. */
    static void tick() {
        screen.update();
        screen.paint(g);
    }

    /** The colour at the spot in the last frame painted. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped, so results compare with 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    static void ticks(int n) {
        for (int i = 0; i < n; ++i) {
            tick();
        }
    }

    /** Ticks with short waits between them, for the parts of the game that go by the clock. */
    static void pace(int n) throws InterruptedException {
        for (int i = 0; i < n; ++i) {
            tick();
            // The sleep makes each tick take at least 10 ms, so clock-driven parts move on.
            Thread.sleep(10);
        }
    }

    /** Ticks until the running transition is over. */
    static void settle() throws InterruptedException {
        // This gives up after 1000 paces without failing, even if a transition is still running.
        for (int i = 0; i < 1000 && GameScreen.transitionPhase != -1; ++i) {
            pace(1);
        }
    }

    static void press(int key) {
        // The key is down for exactly one update.
        screen.pressKey(key);
        tick();
        screen.releaseKey(key);
    }

    static void hold(int key, int n) {
        screen.pressKey(key);
        ticks(n);
        screen.releaseKey(key);
    }

    /** Switches the game to the state, as the game itself does. */
    static void enter(int state) {
        // Any running transition is cancelled, so the switch happens on this tick.
        GameScreen.transitionPhase = -1;
        GameScreen.nextState = state;
        tick();
    }
}
