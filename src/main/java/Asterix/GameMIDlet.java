package Asterix;

import javax.microedition.midlet.MIDlet;

/**
 * The start: builds the game screen on the first startApp and shows it, and passes the host's pause
 * and resume on to it.
 */
public final class GameMIDlet extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        // startApp comes again after each pauseApp; only the first call builds the screen, later
        // ones resume it.
        if (screen == null) {
            screen = new GameScreen(this);
            screen.show();
        } else {
            screen.unpause();
        }
    }

    protected void pauseApp() {
        screen.pause();
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the MIDlet; GameScreen calls it in state 4. */
    public void exit() {
        // notifyDestroyed does not call destroyApp, so it is called here first.
        destroyApp(true);
        notifyDestroyed();
    }
}
