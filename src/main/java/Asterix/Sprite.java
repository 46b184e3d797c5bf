package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.ulysseo.mad.GraphicsUtils;

/**
 * An animated image: equal frames side by side in one sheet, played through a frame sequence.
 * The position is where the anchor point is drawn; a mirrored sprite is flipped about its anchor.
 */
public final class Sprite extends Widget {

    private Image sheet;

    private int[] sequence;

    /** Index of the current frame in the sequence. */
    private int index;

    private boolean visible = true;

    /** The anchor point, relative to the frame. */
    public int refX, refY;

    /**
     * The collision box, relative to the frame: boxLeft to boxRight across, and boxHeight down
     * from boxBottom, its upper edge.
     */
    public int boxLeft, boxRight, boxBottom;

    private int boxHeight;

    /** 0, or 0x2000 to mirror the sprite horizontally. */
    public int transform;

    /**
     * The frame width must divide the sheet's width; the default box is the whole frame.
     */
    Sprite(Image sheet, int frameWidth, int frameHeight) {
        super(frameWidth, frameHeight);
        this.sheet = sheet;
        setSequence(null);
        setClip(0, 0, frameWidth, frameHeight);
    }

    /** Plays the given frames in order; null plays every frame of the sheet. */
    final void setSequence(int[] sequence) {
        if (sequence == null) {
            // A 64-wide sheet of 16-wide frames plays frames 0, 1, 2, 3.
            sequence = new int[sheet.getWidth() / width];

            for (int i = 0; i < sequence.length; ++i) {
                sequence[i] = i;
            }
        }

        this.sequence = sequence;
        // A new sequence always starts from its first frame.
        index = 0;
    }

    final void setFrame(int index) {
        // The index is not checked; one outside the sequence fails at paint.
        this.index = index;
    }

    final int getFrame() {
        return index;
    }

    final int getFrameCount() {
        return sequence.length;
    }

    final void nextFrame() {
        // Wraps to the first frame after the last.
        index = (index + 1) % sequence.length;
    }

    final void setAnchor(int x, int y) {
        refX = x;
        refY = y;
    }

    final void setClip(int x, int y, int w, int h) {
        boxLeft = x;
        // boxRight is one past the box's last column.
        boxRight = x + w;
        boxBottom = y;
        boxHeight = h;
    }

    final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The box's left edge on screen. */
    private int boxX() {
        // Mirrored, the box flips about the anchor: with ref 8, width 16 and box 0..10, the left
        // edge is posX - 8, or posX - 2 mirrored.
        return transform != 0 ? posX + refX - boxRight : posX - refX + boxLeft;
    }

    /** The two collision boxes overlap; there is no pixel-level test. */
    final boolean collidesWith(Sprite other, boolean pixelLevel) {
        // pixelLevel is not read; edges that only touch do not collide, as the tests are strict.
        int x = boxX(), y = posY - refY + boxBottom;
        int otherX = other.boxX(), otherY = other.posY - other.refY + other.boxBottom;

        return x < otherX + other.boxRight - other.boxLeft && otherX < x + boxRight - boxLeft
                && y < otherY + other.boxHeight && otherY < y + boxHeight;
    }

    final void paint(Graphics g) {
        if (!visible) {
            return;
        }

        // Keeps the anchor at posX either way: a 24-wide frame with ref 8 starts at posX - 8, or
        // posX - 16 mirrored.
        int x = transform != 0 ? posX + refX - width : posX - refX;
        // Frames lie in one row, so frame n starts at column n times width.
        GraphicsUtils.drawRegion(g, sheet, sequence[index] * width, 0, width, height, transform, x, posY - refY, Graphics.TOP | Graphics.LEFT);
    }
}
