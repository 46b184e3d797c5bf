package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shown on a new game: the three option pages of the menu's idle scroller, each typed out beside
 * its picture, then the first level. A key skips to the level.
 */
public final class OptionsState {

    private TextScroller scroller;

    private Image[] icons;

    private int page;

    final public void initialize() {
        icons = new Image[3];
        icons[0] = Assets.loadImage(114);
        icons[1] = Assets.loadImage(116);
        icons[2] = Assets.loadImage(115);
        scroller = new TextScroller();
        page = 0;
    }

    final public void release() {
        scroller = null;
        icons = null;
    }

    final public void update() {
        // Any key ends the pages at once, even mid-page.
        boolean finished = GameScreen.lastKey != -1;

        // The next page starts only when the current one has finished.
        if (!finished && scroller.isFinished()) {
            if (page < 3) {
                // Pages use texts 38, 39 and 40.
                scroller.show(Assets.getText(38 + page), icons[page], 3000);
                ++page;
            } else {
                finished = true;
            }
        }

        if (finished) {
            // Leads to state 2, the level.
            GameScreen.startTransition(2, false);
        }
    }

    final public void paint(Graphics g) {
        scroller.paint(g);
    }
}
