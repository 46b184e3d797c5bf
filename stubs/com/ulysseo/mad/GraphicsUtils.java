package com.ulysseo.mad;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the maker's drawing helpers, which cannot be had.
 */
public final class GraphicsUtils {

    /** Graphics.drawRegion, where the transform 0x2000 mirrors the region horizontally. */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int width, int height,
            int transform, int x, int y, int anchor) {
        g.drawRegion(image, sx, sy, width, height,
                (transform & 0x2000) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
    }
}
