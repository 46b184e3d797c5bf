package Asterix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Top-level screen that owns the game's state machine: it creates and releases one state object at
 * a time, runs the zoom transition between states and paints the in-level HUD and menu.
 */
public final class GameScreen extends com.ulysseo.mad.Screen {
    private static GameMIDlet app;

    /** The text font. */
    public static Font font = null;

    /** The offset applied to the text. */
    public static int textOffset = 0;

    public static boolean helpShown = false;

    /** Is the game paused or not. */
    public static boolean paused = false;
    
    /** Is a state currently being loaded (and therefore shouldn't be rendered) or not. */
    public static boolean transitioning = false;
    
    /** Bit-field containing the state of the keys. */
    static byte keysHeld;

    /** The last key pressed. */
    static byte lastKey;

    /** The state to switch to. */
    public static int nextState = 0;

    /** The state currently running. */
    private static int currentState = -1;

    /** The running transition, or -1 when none is running. */
    public static int transitionPhase = -1;

    /** The state to switch to once the transition is over. */
    private static int pendingState = -1;

    /**
     * When set, a finished transition is held open until holdUntil passes; startTransition sets it
     * to five seconds ahead.
     */
    private static boolean holdTimed;
    private static long holdUntil;

    /**
     * Four values per level, picked by levelIndex * 4 when level state 2 is built: background
     * image, tileset image, background offset and fill colour. With two levels, levelIndex must
     * stay 0 or 1.
     */
    static int[] levelBackgrounds = {
        0x4A, 0x4C, 0x28, 0xC8FFFF,
        0x4B, 0x4D, 0x38, 0x96FFFF,
    };
    /**
     * Three values per step and six per level, picked by levelIndex * 6 + stepIndex * 3; level 1,
     * step 1 uses entries 9 to 11: the step's tile map, collision map and object list.
     */
    static int[] stepMaps = {
        0x3D, 0x3C, 0x3E, 0x40,
        0x3F, 0x41, 0x43, 0x42,
        0x44, 0x46, 0x45, 0x47,
    };

    /**
     * Half-size of the transition rectangle and its growth per update,
     * in 16.16 fixed point.
     */
    private static int zoomWidth, zoomHeight, zoomStepX, zoomStepY;

    /** Different states implementing the game. */
    private SplashScreen splashState;
    private MenuScreen menuState;
    private StageScreen stageState;
    private OptionsState optionsState;

    /** Cache of images. */
    private Image digitsImage,
                  cursorImage;

    /** Width of the game screen. */
    public static int screenWidth;
    
    /** Height of the game screen. */
    public static int screenHeight;
    
    /** Is the menu opened. */
    private boolean menuOpen;

    /** Selected menu item. */
    private int menuSelection;

    /** Current level being played */
    public static LevelScene levelScene;

    public static GameObject player;

    public static int totalScore = 0;

    /** The number of lives. */
    public static int lives;

    /** The amount of health. */
    public static int health;

    /** The score. */
    public static int score;
    
    /** Ticks left of the potion's effect: faster running, and a touch hits as a punch does. */
    public static int potionTimer;

    public static int bestScore = 0,
    savedB = 0,
    unlockedMask = 0,
    clearedMask = 0;

    /**
     * The current level index.
     */
    public static byte levelIndex, 
    /**
     * The current step index in the level.
     */
    stepIndex;

    /** Time played in the level, without the time the menu was open. */
    public static long playTime,

    /** Time when play last started or resumed. */
    playStart;
    
    /** Are sounds enabled? */
    public static int soundEnabled = 1;
    
    /**
     * The number of sounds loaded.
     */
    private static byte soundCount = 0;

    /**
     * Sounds used by the game, at most 2 at a time.
     */
    private static byte[][] soundData = new byte[2][];

    /**
     * Only records the frame and screen size; no state object exists until the first switchState
     * call.
     */
    public GameScreen(GameMIDlet l) {
        super(l, 74, 43);

        com.ulysseo.mad.Resources.setup(0);

        app = l;

        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();

        levelScene = null;
        splashState = null;
        menuState = null;
        stageState = null;
        optionsState = null;

        // -1 marks the zoom as unset until a transition or resetZoom starts it at zero.
        zoomWidth = zoomHeight = -1;
    }

    /** Helper function to start transition. */
    public static final void startTransition(int t, boolean timed) {
        // The target is only copied into nextState once the zoom has fully grown, so the current
        // state keeps running and painting until then.
        pendingState = t;
        transitionPhase = 1;
        holdTimed = timed;

        if (timed) {
            // Timed transitions stay on screen for at least 5000 ms, even after the rectangle has
            // reached full size.
            holdUntil = Utils.now() + 5000;
        }

        zoomWidth = 0;
        zoomHeight = 0;
        zoomStepX = 4 << 16;
        // The vertical step is scaled by the aspect ratio so the rectangle keeps the screen's
        // shape; on a 176x208 screen it is (208*4<<16)/176, about 4.73 pixels per update in 16.16.
        zoomStepY = (screenHeight * 4 << 16) / screenWidth;
    }

    /**
     * Phase 0 makes paint clip the new state to the growing rectangle, revealing it from the
     * centre; unlike startTransition it changes no state.
     */
    public static final void resetZoom() {
        transitionPhase = 0;
        zoomWidth = 0;
        zoomHeight = 0;
        zoomStepX = 4 << 16;
        zoomStepY = (screenHeight * 4 << 16) / screenWidth;
    }

    /** Free all the sounds. */
    public static final void clearSounds() {
        com.ulysseo.mad.Sound.stop();

        for (int i = 0; i < soundCount; ++i) {
            soundData[i] = null;
        }

        soundCount = 0;
    }

    /** Add a sound to the table of loaded sounds. */
    public static final void loadSound(int resource) {
        // Only two slots exist, so a third load is ignored, and nothing is loaded while sound is
        // off.
        if (soundEnabled == 0 || soundCount >= 2) {
            return;
        }

        soundData[soundCount] = com.ulysseo.mad.Resources.loadBytes(resource);
        ++soundCount;
    }

    public static final void playSound(int id) {
        // Ids 0 and 1 are the only valid slots; an id for a slot that was never loaded passes null
        // to Sound.play.
        if (soundEnabled == 0 || id >= 2) {
            return;
        }

        com.ulysseo.mad.Sound.play(soundData[id]);
    }

    /** Helper function to help compute the time played. */
    public final void markPlayStart() {
        playStart = Utils.now();
    }

    /** Helper function to help compute the time played. */
    public final void addPlayTime() {
        // Must follow a markPlayStart, or the time since the last mark is added again.
        playTime += Utils.now() - playStart;
    }

    /**
     * Moves to the next step, or to the next level after its last step, and returns false once it
     * wraps from the last level back to level 0.
     */
    public static final boolean advanceCursor() {
        boolean restart = false;
        int steps = 2;

        ++stepIndex;

        // A level whose bit is clear in unlockedMask counts one step instead of two.
        if ((unlockedMask & 1 << levelIndex) == 0) {
            // Locked levels have a single step.
            --steps;
        }

        if (stepIndex == steps) {
            stepIndex = 0;
            ++levelIndex;

            if (levelIndex == 2) {
                levelIndex = 0;
                restart = true;
            }
        }

        return !restart;
    }

    /**
     * Always resets the timers and gives three lives; the level and step go back to zero only when
     * cursor is true.
     */
    public static final void resetCounters(boolean cursor) {
        if (cursor) {
            levelIndex = 0;
            stepIndex = 0;
        }

        clearedMask = 0;
        totalScore = 0;
        lives = 3;
    }

    /** Switch to the new state. */
    public final void switchState() {
        // Stops paint from drawing while the old state is released and the new one is built.
        transitioning = true;

        clearSounds();

        ScrollingBackground.release();

        switch (currentState) {
            case 0:
                splashState.clearImages();
                splashState = null;
                break;

            case 1:
                menuState.release();
                menuState = null;
                break;

            case 2:
                // Leaving the level also frees the HUD images, the level scene and every animation
                // that was loaded for an achievement.
                cursorImage = digitsImage = null;

                levelScene.release();
                levelScene = null;

                for (int i = 0; i < Achievement.achievements.length; ++i) {
                    Achievement a = Achievement.achievements[i];
                    for (int j = 0; j < a.animations.length; ++j) {
                        if (a.animations[j].state != 0) {
                            a.animations[j].unload();
                        }
                    }
                }
                break;

            case 3:
                stageState.release();
                stageState = null;
                break;

            case 5:
                optionsState.release();
                optionsState = null;
                break;
        }

        // Set before building the new state, so the second switch picks the object to create.
        currentState = nextState;

        // Populate new elements
        switch (currentState) {
            case 0:
                this.splashState = new SplashScreen();
                this.splashState.start();
                break;

            case 1:
                this.menuState = new MenuScreen();
                this.menuState.initialize();
                resetZoom();
                break;

            case 2:
                try {
                    for (int i = 0; i < Achievement.achievements.length; ++i) {
                        // Collecting between animation loads frees memory left by the released
                        // state before each new allocation.
                        System.gc();

                        Achievement a = Achievement.achievements[i];
                        for (int j = 0; j < a.animations.length; ++j) {
                            if (a.animations[j].state != 0) {
                                a.animations[j].load();
                                System.gc();
                            }
                        }
                    }

                    levelScene = new LevelScene();

                    // levelIndex must be 0 or 1 and stepIndex 0 or 1, or the lookups run
                    // past the arrays.
                    int w = levelIndex * 4;
                    levelScene.setBackground(new int[] {
                        levelBackgrounds[w + 0],
                        levelBackgrounds[w + 1],
                        levelBackgrounds[w + 2],
                        levelBackgrounds[w + 3]
                    });

                    w = levelIndex * 3 * 2 + stepIndex * 3;
                    levelScene.setTiles(new int[] {
                        stepMaps[w + 0],
                        stepMaps[w + 1],
                        stepMaps[w + 2]
                    });
                    levelScene.load();

                    this.digitsImage = Assets.loadImage(101);
                    this.cursorImage = Assets.loadImage(109);

                    loadSound(72);
                    loadSound(73);

                    // The time played starts at zero and counting begins at once; addPlayTime
                    // adds the time later when state 3 opens or the menu opens.
                    playTime = 0;
                    markPlayStart();

                    menuOpen = false;
                } catch (Exception e) {
                    // Any load failure is rethrown unchecked, so a level that cannot load is not
                    // entered.
                    throw new RuntimeException("Unable to load: " + e);
                }
                break;

            case 3:
                addPlayTime();
                this.stageState = new StageScreen();
                this.stageState.initialize();
                resetZoom();
                break;

            case 5:
                this.optionsState = new OptionsState();
                this.optionsState.initialize();
                break;
        }

        // Clears keys pressed during the switch so the new state does not act on them.
        keysHeld = 0;
        lastKey = -1;

        transitioning = false;
    }

    public final void update() {
        // Outside the level, the open menu blocks every update until fire is held.
        if (menuOpen && currentState != 2) {
            // Wait for the fire key
            if ((keysHeld & 0x10) == 0) {
                return;
            }

            menuOpen = false;
            keysHeld = 0;
            lastKey = -1;
        }

        // Zoom transition
        if (transitionPhase != -1) {
            zoomWidth += zoomStepX;
            zoomHeight += zoomStepY;

            // The rectangle is full once its half-width passes half the screen plus 8 pixels, in
            // 16.16; 32768 is one half and 524288 is 8.
            if (zoomWidth > screenWidth * 32768 + 524288) {
                boolean ok = true;

                if (holdTimed && Utils.now() < holdUntil) {
                    ok = false;
                }

                if (ok) {
                    holdTimed = false;

                    if (transitionPhase == 1) {
                        // Only an outgoing phase 1 switches state; phase 0 just ends the reveal.
                        nextState = pendingState;
                    }

                    transitionPhase = -1;
                }

                // The rectangle stays clamped to full screen while a timed hold waits.
                zoomWidth = screenWidth * 32768;
                zoomHeight = screenHeight * 32768;
            }
        } else {
            // States change only when no transition is running, and the new state gets its first
            // update in the same call.
            if (nextState != currentState) {
                switchState();
            }

            switch (currentState) {
                case 0:
                    splashState.tick();
                    break;

                case 1:
                    menuState.update();
                    break;

                case 2:
                    if (menuOpen) {
                        if ((keysHeld & 4) != 0) {
                            // Each key bit is cleared once it is used, so holding a key moves the
                            // selection only once.
                            keysHeld ^= 4;
                            --menuSelection;

                            if (menuSelection < 0) {
                                menuSelection = 1;
                            }
                        } else if ((keysHeld & 8) != 0) {
                            keysHeld ^= 8;
                            ++menuSelection;

                            if (menuSelection >= 2) {
                                menuSelection = 0;
                            }
                        } else if ((keysHeld & 0x10) != 0) {
                            keysHeld ^= 0x10;
                            menuOpen = false;
                            // Selection 1 returns to state 1; selection 0 resumes the level.
                            if (menuSelection != 0) {
                                // Back to menu
                                nextState = 1;
                            }
                        }

                        if (menuOpen != true) {
                            keysHeld = 0;
                            lastKey = -1;
                            // Closing the menu marks a new play start, so its open time is not
                            // counted as play time.
                            markPlayStart();
                        }

                        break;
                    } else if ((keysHeld & 0x20) != 0) {
                        keysHeld ^= 0x20;
                        menuOpen = true;
                        menuSelection = 0;
                        // The level is not updated on the update that opens the menu.
                        addPlayTime();
                    }

                    levelScene.update();
                    break;

                case 3:
                    stageState.update();
                    break;

                case 4:
                    app.exit();
                    break;

                case 5:
                    optionsState.update();
                    break;
            }
        }

        // lastKey only lasts one update.
        lastKey = -1;
    }

    /**
     * Draws val with 8x8 digit cells from digitsImage. It handles values up to 9,999,999; larger
     * values make an index past 9. For 305 the divisor falls to 100 and it draws 3, 0, 5.
     */
    final void drawNumber(javax.microedition.lcdui.Graphics g, int val, int x, int y) {
        int a = 1000000;

        while (a > val) {
            a /= 10;
        }

        // Zero would otherwise drop the divisor to 0 and draw nothing.
        if (val == 0) {
            a = 1;
        }

        while (a != 0) {
            int n = val / a;
            com.ulysseo.mad.GraphicsUtils.drawRegion(g, digitsImage, 8 * n, 0, 8, 8, 0, x, y, Graphics.TOP | Graphics.LEFT);
            val -= n * a;
            a /= 10;
            x += 8;
        }
    }

    public final void paint(javax.microedition.lcdui.Graphics g) {
        if (transitioning) {
            return;
        }

        // The font is reset on every paint; Utils reads it from here for its text helpers.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        if (menuOpen && currentState != 2) {
            int py = font.getBaselinePosition() / 2 + textOffset;
            String s = "->" + Assets.getText(42) + "<-";
            int w = font.stringWidth(s) + 16;
            int h = font.getHeight() + 24;
            int x = (screenWidth - w) >> 1;
            int y = (screenHeight - h) >> 1;

            g.setColor(0, 0, 0);
            g.drawRect(x, y, w + 1, h + 1);

            g.setColor(255, 255, 255);
            g.drawRect(x - 1, y - 1, w + 1, h + 1);

            g.setColor(0, 115, 170);
            g.fillRect(x, y, w, h);

            y += 4 + font.getHeight();

            // Display message
            g.setColor(0, 0, 0);
            g.drawString(s, (screenWidth >> 1) + 1, y + py + 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(255, 255, 255);
            g.drawString(s, screenWidth >> 1, y + py, Graphics.BOTTOM | Graphics.HCENTER);

            return;
        }

        if (transitionPhase == 0) {
            // Phase 0 limits all state drawing to the growing centre rectangle; width and height
            // are twice the half-size, hence shift 15.
            g.setClip((screenWidth >> 1) - (zoomWidth >> 16), (screenHeight >> 1) - (zoomHeight >> 16), zoomWidth >> 15, zoomHeight >> 15);
        } else {
            g.setClip(0, 0, screenWidth, screenHeight);
        }

        // Drawing follows nextState, which can already name a state whose object is not yet built,
        // so each case checks for null.
        switch (nextState) {
            case 0:
                if (splashState != null) splashState.paint(g);
                break;

            case 1:
                if (menuState != null) {
                    menuState.paint(g);
                }
                break;

            case 2:
                if (levelScene == null) {
                    break;
                }

                levelScene.paint(g);

                int x;

                int y = levelScene.barTop + 1;

                ++y;

                g.setColor(240, 120, 150);

                drawNumber(g, lives, 21, y);

                if (!menuOpen) {
                    g.drawImage(cursorImage, cursorImage.getWidth(), levelScene.barTop + levelScene.barHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
                }

                // Number of digits in score.
                int digits = 1;
                // This count covers scores up to 999; larger scores run past the right edge.
                if (score >= 10) ++digits;
                if (score >= 100) ++digits;

                x = screenWidth - (8 * digits) - 2;
                drawNumber(g, score, x, y);

                y += 2;

                // Draw life bar
                x = 1;
                g.setColor(0, 0, 0);
                g.drawRect(x++, y++, 16, 4);

                int[] colors = {
                    0xFFFF3200,
                    0xFFFF9600,
                    0xFFFFFF00
                };

                // health must stay between 0 and 3, or colors is indexed out of range.
                for (int ck = 0; ck < health; ++ck) {
                    g.setColor(colors[ck]);
                    g.fillRect(x, y, 5, 3);
                    x += 5;
                }

                if (menuOpen) {
                    int py = font.getBaselinePosition() / 2 + textOffset;
                    String s = Assets.getText(42) + "-><-";
                    int w = font.stringWidth(s) + 16;
                    int h = font.getHeight() * 2 + 16 + 8;
                    x = (screenWidth - w) >> 1;
                    y = (screenHeight - h) >> 1;

                    g.setColor(0, 0, 0);
                    g.drawRect(x, y, w + 1, h + 1);

                    g.setColor(255, 255, 255);
                    g.drawRect(x - 1, y - 1, w + 1, h + 1);

                    g.setColor(0, 115, 170);
                    g.fillRect(x, y, w, h);

                    y += 4 + font.getHeight();

                    for (int i = 0; i < 2; ++i) {
                        switch (i) {
                            case 0:
                                s = Assets.getText(42);
                                break;

                            case 1:
                                s = Assets.getText(43);
                                break;
                            default:
                                break;
                        }

                        if (i == menuSelection) {
                            s = "->" + s + "<-";
                        }

                        // Display message
                        g.setColor(0, 0, 0);
                        g.drawString(s, (screenWidth >> 1) + 1, y + py + 1, Graphics.BOTTOM | Graphics.HCENTER);
                        g.setColor(255, 255, 255);
                        g.drawString(s, screenWidth >> 1, y + py, Graphics.BOTTOM | Graphics.HCENTER);

                        y += 16;
                    }
                }
                break;

            case 3:
                if (stageState != null) {
                    stageState.paint(g);
                }
                break;

            case 5:
                if (optionsState != null) {
                    optionsState.paint(g);
                }
                break;
        }

        // Transition overlay
        if (transitionPhase == 1) {
            // Phase 1 covers the old state with a black rectangle growing from the centre.
            g.setClip((screenWidth >> 1) - (zoomWidth >> 16), (screenHeight >> 1) - (zoomHeight >> 16), zoomWidth >> 15, zoomHeight >> 15);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);

            if (holdTimed) {
                g.drawString(Assets.getText(44), screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawString(Assets.getText(41) + "...", screenWidth >> 1, screenHeight >> 1, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    public final void pressStart() {
        // The meaning of the values 66 and 1 sent here is not shown in this code.
        canvas.sendEvent(66, 1);
    }

    public final void onShow() {
        canvas.refresh();
    }

    public final void onHide() {
        canvas.refresh();
    }

    /** Map a key code to its bit in the key state. */
    final byte mapKey(int k) {
        try {
            switch (k) {
                case -7:
                    return 64;

                case -6:
                    return 32;

                case Canvas.KEY_NUM1:
                    return 5;

                case Canvas.KEY_NUM2:
                    return 4;

                case Canvas.KEY_NUM3:
                    return 6;

                case Canvas.KEY_NUM4:
                    return 1;

                case Canvas.KEY_NUM5:
                    return 16;

                case Canvas.KEY_NUM6:
                    return 2;

                case Canvas.KEY_NUM8:
                    return 8;
            }

            // Some devices throw on unknown codes, and the catch below turns that into no key.
            switch (canvas.getGameAction(k)) {
                case Canvas.UP:
                    return 4;

                case Canvas.LEFT:
                    return 1;

                case Canvas.RIGHT:
                    return 2;

                case Canvas.DOWN:
                    return 8;

                case Canvas.FIRE:
                    return 16;

                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public final void pressKey(int keyCode) {
        byte k = mapKey(keyCode);
        keysHeld |= k;
        lastKey = k;
    }

    public final void releaseKey(int keyCode) {
        byte k = mapKey(keyCode);
        // A diagonal release clears both bits, even if one direction is still held by another key.
        keysHeld &= ~k;
    }

    public final void pause() {
        if (paused) {
            return;
        }

        // Keys held before a pause are forgotten so they do not act again after resuming.
        keysHeld = 0;
        lastKey = -1;
        paused = true;
    }

    private final void openMenu() {
        if (menuOpen) {
            return;
        }

        menuOpen = true;
        menuSelection = 0;

        if (currentState == 2) {
            addPlayTime();
        }
    }

    /**
     * Resuming always opens the menu, so play does not continue without a key press.
     */
    public final void unpause() {
        if (!paused) {
            return;
        }

        openMenu();
        paused = false;
    }
}
