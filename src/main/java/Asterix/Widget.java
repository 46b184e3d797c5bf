/*
 * Base for drawable components: holds a position that starts at 0,0, a size set by the
 * constructor, and an active flag that starts true. Subclasses must supply paint and may override
 * getWidth, getHeight and setPosition.
 */
package Asterix;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for UI components.
 * Holds a position, a size and an active flag.
 */
public abstract class Widget {
    private boolean active = true;

    protected int posX = 0;

    protected int posY = 0;

    protected int width;

    protected int height;

    Widget(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    abstract void paint(Graphics g);
}
