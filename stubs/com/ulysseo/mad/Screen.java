package com.ulysseo.mad;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the maker's screen class, which cannot be had: a full-screen canvas that hands its
 * keys, paints and visibility to the screen, and a thread that updates and repaints the screen at
 * a fixed period while the canvas is shown.
 */
public abstract class Screen implements Runnable {
    /** Milliseconds between two updates. */
    private static final int PERIOD = 50;

    private final MIDlet midlet;

    /** The canvas the screen draws on. */
    protected final Surface canvas;

    /** The update thread, or null while the canvas is hidden. */
    private volatile Thread thread;

    /**
     * The two numbers are the maker's own settings for the screen; this stand-in has no use for
     * them.
     */
    public Screen(MIDlet midlet, int first, int second) {
        this.midlet = midlet;
        canvas = new Surface();
    }

    /** Puts the canvas on the MIDlet's display. */
    public final void show() {
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void pressKey(int keyCode);

    public abstract void releaseKey(int keyCode);

    public abstract void onShow();

    public abstract void onHide();

    public void run() {
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();

            update();
            canvas.repaint();
            canvas.serviceRepaints();

            long left = PERIOD - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The canvas of a screen. */
    public final class Surface extends Canvas {
        Surface() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            Screen.this.paint(g);
        }

        protected void keyPressed(int keyCode) {
            pressKey(keyCode);
        }

        protected void keyReleased(int keyCode) {
            releaseKey(keyCode);
        }

        protected void showNotify() {
            if (thread == null) {
                thread = new Thread(Screen.this);
                thread.start();
            }
            onShow();
        }

        protected void hideNotify() {
            thread = null;
            onHide();
        }

        /** Delivers a key event: a non-zero state presses the key, zero releases it. */
        public void sendEvent(int keyCode, int state) {
            if (state != 0) {
                keyPressed(keyCode);
            } else {
                keyReleased(keyCode);
            }
        }

        public void refresh() {
            repaint();
        }
    }
}
