/*
 * Tiles one image over the whole screen and shifts it by a fixed step after each interval. load
 * and setup must run before anything shows, since scroll and paint do nothing while no image is
 * set, and release clears it again.
 */
package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingBackground {

    /** Background image being currently animated. */
    private static Image image;

    /**
     * Scroll offset in pixels; it is pulled back by one image width or height once it reaches that
     * size.
     */
    private static int xPos, yPos;

    private static int xDelta, yDelta;

    /** Time span to wait before scrolling the background (in ms). */
    private static long bgInterval;

    private static long bgLastScroll;

    public static final void scroll() {
        if (image == null) {
            return;
        }

        long t = Utils.now();
        // Moves at most one step per interval: with a 100 ms interval and the last step at 1000, a
        // call at 1050 returns without moving.
        if (t < bgLastScroll + bgInterval) {
            return;
        }

        xPos += xDelta;
        if (xPos >= image.getWidth()) {
            xPos -= image.getWidth();
        }

        yPos += yDelta;
        if (yPos >= image.getHeight()) {
            yPos -= image.getHeight();
        }
        // The new time is taken after the step, so a late call still gives only one step.
        bgLastScroll = Utils.now();
    }

    public static final void paint(Graphics g) {
        if (image == null) {
            return;
        }

        // Tile the image over the whole screen
        for (int y = -image.getHeight(); y < GameScreen.screenHeight + (image.getHeight() << 1); y += image.getHeight()) {

            // Starting one tile before the screen and running two tiles past its far edge keeps
            // the screen covered whichever way the offset has moved.
            for (int x = -image.getWidth(); x < GameScreen.screenWidth + (image.getWidth() << 1); x += image.getWidth()) {

                g.drawImage(image, x + xPos - image.getWidth(), y + yPos, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static final void release() {
        image = null;
    }

    public static final void load(int image) {
        ScrollingBackground.image = Assets.loadImage(image);
    }

    public static final void setup(int dx, int dy, long interval) {
        xPos = yPos = 0;
        ScrollingBackground.xDelta = dx;
        ScrollingBackground.yDelta = dy;
        ScrollingBackground.bgInterval = interval;
        ScrollingBackground.bgLastScroll = Utils.now();
    }
}
