package Asterix;

import javax.microedition.lcdui.Graphics;

/**
 * A question answered with the soft keys: the left label answers 0, the right one 1. The labels
 * are drawn in the bottom corners; the question itself is drawn by the screen that asks it.
 */
public final class Dialog {

    /** The answer, -1 until a soft key gives one. */
    public int choice = -1;

    private boolean shown;

    private String left, right;

    /**
     * Showing the dialog forgets the last answer; hiding it keeps the answer for the caller to
     * read. The second flag is not read.
     */
    public final void setShown(boolean shown, boolean second) {
        this.shown = shown;

        if (shown) {
            choice = -1;
        }
    }

    /** A null label has no key. */
    public final void setButtons(String left, String right) {
        this.left = left;
        this.right = right;
    }

    public final boolean isShown() {
        return shown;
    }

    public final void update() {
        if (!shown) {
            return;
        }

        // Key 32 answers the left label and 64 the right; a side with no label ignores its key, so
        // choice stays -1 until a labelled key comes.
        if (GameScreen.lastKey == 32 && left != null) {
            choice = 0;
        } else if (GameScreen.lastKey == 64 && right != null) {
            choice = 1;
        }
    }

    public final void paint(Graphics g) {
        if (!shown) {
            return;
        }

        // Both labels are white and sit 2 pixels in from the bottom corners.
        g.setColor(0xffffff);

        if (left != null) {
            g.drawString(left, 2, GameScreen.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }

        if (right != null) {
            g.drawString(right, GameScreen.screenWidth - 2, GameScreen.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
