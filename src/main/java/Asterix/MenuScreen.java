/*
 * Runs the title menu as a state machine held in a byte state. setState builds each state's item
 * list, dialog or scrolling message. update reads the last key each frame to move the selection,
 * turn the carousel or confirm, and advanceState picks the next state from the current state plus
 * the selected index or the dialog choice. initialize must run before update or paint, because it
 * creates the dialog and images and enters state 0; release drops them. After 30 seconds without a
 * key, update switches to a TextScroller that shows up to three pages of text with icons, then the
 * menu resumes.
 */
package Asterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    final public void initialize() {
        // The two title images are loaded only on screens at least 112 high; paint draws them only
        // when both are non-null.
        if (GameScreen.screenHeight >= 112) {
            titleTop = Assets.loadImage(105);
            titleBottom = Assets.loadImage(104);
        } else {
            titleBottom = titleTop = null;
        }
        cursorImage = Assets.loadImage(107);
        Image sheet;
        if ((sheet = Assets.loadImage(108)) != null) {
            // The sheet holds five equal frames side by side, so each frame is a fifth of its
            // width, matching the 0 to 4 range that carouselIndex wraps through.
            carousel = new Sprite(sheet, sheet.getWidth() / 5, sheet.getHeight());
            int top = GameScreen.screenHeight;
            // On screens taller than 128, the carousel's bottom edge is anchored 64 below the
            // middle; for example, height 208 gives 104 + 64 = 168.
            if (top > 128) {
                top = GameScreen.screenHeight >> 1;
                top += 64;
            }

            // The carousel is raised by its height plus an eighth of it; a 40-high frame under a
            // bottom of 168 gets top 168 - (40 + 5) = 123.
            top -= carousel.getHeight() + (carousel.getHeight() >> 3);
            // Centred horizontally using the single-frame width rather than the whole sheet width.
            carousel.setPosition((GameScreen.screenWidth - sheet.getWidth() / 5) / 2, top);
        }

        arrowImages = new Image[2];
        arrowImages[0] = Assets.loadImage(110);
        arrowImages[1] = Assets.loadImage(111);
        dialog = new Dialog();
        message = null;
        hasMessage = false;
        ScrollingBackground.load(106);
        ScrollingBackground.setup(1, 1, 30L);
        showingScroller = false;
        optionIcons = new Image[3];
        optionIcons[0] = Assets.loadImage(114);
        optionIcons[1] = Assets.loadImage(116);
        optionIcons[2] = Assets.loadImage(115);
        // Starts the 30-second idle timer that update checks before showing the scroller.
        idleSince = Utils.now();
        // input exists only when GameScreen.helpShown is set; the code for states 7, 8 and 15
        // checks it for null before use.
        if (GameScreen.helpShown) {
            input = new KeyState();
        } else {
            input = null;
        }

        // When loading record 1 reports failure, record 1 is saved once.
        if (!Utils.loadRecord(1)) {
            Utils.saveRecord(1);
        }

        // Enters the four-item root list; this must come after the dialog is created, because
        // setState hides the dialog first.
        setState((byte) 0);
    }

    /**
     * Drops every reference, so initialize must run again before update or paint is used after
     * this.
     */
    final public void release() {
        input = null;
        arrowImages[1] = null;
        arrowImages[0] = null;
        arrowImages = null;

        for (int i = 0; i < 3; ++i) {
            optionIcons[i] = null;
        }

        optionIcons = null;
        scroller = null;
        carousel = null;
        cursorImage = null;
        titleBottom = null;
        titleTop = null;
        dialog = null;
        message = null;
        clearItems();
    }

    /**
     * Resets count and selection and sizes the array to count. addItem then fills slots in order,
     * and paint draws only the first itemCount entries.
     */
    private void allocateItems(int count) {
        itemCount = 0;
        selectedIndex = 0;
        maxItems = (byte) count;
        menuItems = new String[count];

        for (byte i = 0; i < count; ++i) {
            menuItems[i] = new String();
        }

    }

    /**
     * Clears the old items and hides the dialog, then builds one of three kinds of state. States
     * 0, 1, 3, 9 and 18 get item lists. States 17 and 19 get a scrolling message. State 10 gets a
     * fixed message with the carousel reset to frame 0. The rest get a dialog whose buttons come
     * from text ids. A null first button gives a dialog with only the second button.
     */
    private void setState(byte newState) {
        clearItems();
        dialog.setShown(false, false);
        state = newState;
        switch (state) {
            case 0:
                allocateItems(4);
                addItem(Assets.getText(2));
                addItem(Assets.getText(4));
                addItem(Assets.getText(5));
                addItem(Assets.getText(6));

                return;
            case 1:
                allocateItems(3);
                addItem(Assets.getText(7));
                addItem(Assets.getText(8));
                addItem(Assets.getText(9));
                break;
            case 2:
                message = Assets.getText(51);
                dialog.setShown(true, true);
                dialog.setButtons(Assets.getText(1), Assets.getText(0));
                break;
            case 3:
                allocateItems(3);
                addItem(Assets.getText(11));
                addItem(Assets.getText(12));
                addItem(Assets.getText(9));
                break;
            case 4:
                message = Assets.getText(25);
                dialog.setShown(true, true);
                dialog.setButtons(Assets.getText(1), Assets.getText(0));
                break;
            case 5:
                message = Assets.getText(26);
                dialog.setShown(true, true);
                dialog.setButtons(Assets.getText(1), Assets.getText(0));
                break;
            case 6:
                // State 6 saves record 1 before building its text from the saved value and best
                // score.
                Utils.saveRecord(1);
                message = Assets.getText(17);
                message = message + GameScreen.savedB;
                message += Assets.getText(18);
                message += GameScreen.bestScore;
                message += " ";
                message += Assets.getText(14);
                dialog.setShown(true, false);
                dialog.setButtons(null, Assets.getText(15));
                return;
            case 7:
                message = Assets.getText(19);
                dialog.setShown(true, false);
                dialog.setButtons(Assets.getText(1), Assets.getText(0));
                break;
            case 8:
                message = Assets.getText(49);
                dialog.setShown(true, false);
                dialog.setButtons(null, Assets.getText(50));
                break;
            case 9:
                allocateItems(3);
                addItem(Assets.getText(23));
                addItem(Assets.getText(58));
                addItem(Assets.getText(9));
                break;
            case 10:
                message = Assets.getText(21);
                carouselIndex = 0;
                return;
            case 11:
                message = Assets.getText(53);
                dialog.setShown(true, false);
                dialog.setButtons(Assets.getText(1), Assets.getText(0));
                break;
            case 12:
                message = Assets.getText(54);
                dialog.setShown(true, false);
                dialog.setButtons(null, Assets.getText(15));
                break;
            case 13:
                message = Assets.getText(55);
                dialog.setShown(true, false);
                dialog.setButtons(null, Assets.getText(15));
                break;
            case 14:
                message = Assets.getText(56);
                dialog.setShown(true, false);
                dialog.setButtons(Assets.getText(1), Assets.getText(0));
                break;
            case 15:
                message = Assets.getText(49);
                dialog.setShown(true, false);
                dialog.setButtons(null, Assets.getText(50));
                break;
            case 16:
                message = Assets.getText(57);
                dialog.setShown(true, false);
                dialog.setButtons(null, Assets.getText(15));
                break;
            case 17:
                setMessage(37);
                return;
            case 18:
                allocateItems(2);
                addItem(Assets.getText(24));
                addItem(Assets.getText(9));
                return;
            case 19:
                setMessage(52);
                return;
            case 20:
                message = Assets.getText(59);
                dialog.setShown(true, true);
                dialog.setButtons(Assets.getText(1), Assets.getText(0));
        }

    }

    /**
     * Called when the confirm key is pressed, when a shown dialog reports a choice, or when a
     * scrolling message has scrolled past its height. It clears the message and dialog first. List
     * states then branch on selectedIndex, and dialog states branch on dialog.choice, where -1
     * means no choice has been made.
     */
    private void advanceState() {
        message = null;
        dialog.setShown(false, false);
        clearMessage();
        switch (state) {
            case 0:
                switch (selectedIndex) {
                    case 0:
                        setState((byte) 1);
                        break;
                    case 1:
                        setState((byte) 9);
                        break;
                    case 2:
                        setState((byte) 18);
                        break;
                    case 3:
                        setState((byte) 2);
                    default:
                        break;
                }
                return;
            case 1:
                switch (selectedIndex) {
                    case 0:
                        setState((byte) 4);
                        break;
                    case 1:
                        setState((byte) 5);
                        break;
                    case 2:
                        setState((byte) 0);
                    default:
                        break;
                }
                return;
            case 2:
                // Choice 0 returns to the root list; any other choice hands control to GameScreen
                // by setting nextState to 4 and leaves the menu state unchanged.
                if (dialog.choice == 0) {
                    setState((byte) 0);
                } else {
                    GameScreen.nextState = 4;
                }
                return;
            case 3:
                switch (selectedIndex) {
                    case 0:
                        setState((byte) 6);
                        break;
                    case 1:
                        setState((byte) 7);
                        break;
                    case 2:
                        setState((byte) 0);
                    default:
                        break;
                }
                break;
            case 4:
                if (dialog.choice == 0) {
                    setState((byte) 1);
                    break;
                }
                // Any non-zero choice resets the counters and starts transition 5.
                GameScreen.resetCounters(true);
                GameScreen.startTransition(5, false);
                break;
            case 5:
                // Choice 1 starts transition 2 when record 2 loads, and otherwise starts the same
                // fresh transition as state 4; any other choice goes back to list 1.
                if (dialog.choice == 1) {
                    if (Utils.loadRecord(2)) {
                        GameScreen.startTransition(2, false);
                    } else {
                        GameScreen.resetCounters(true);
                        GameScreen.startTransition(5, false);

                    }
                } else {
                    setState((byte) 1);
                }
                break;
            case 6:
                setState((byte) 3);
                break;
            case 7:
                if (dialog.choice == 0) {
                    setState((byte) 3);
                } else if (input != null && input.isReady()) {
                    setState((byte) 8);
                } else {
                    setState((byte) 3);
                }
                break;
            case 8:
                if (dialog.choice != -1) {
                    setState((byte) 3);
                }
                break;
            case 9:
                switch (selectedIndex) {
                    case 0:
                        setState((byte) 17);
                        break;
                    case 1:
                        setState((byte) 20);
                        break;
                    case 2:
                        setState((byte) 0);
                    default:
                        break;
                }
                break;

            case 10:
                setState((byte) 11);
                break;
            case 11:
                if (dialog.choice != 0) {
                    if (dialog.choice == 1) {
                        setState((byte) 12);
                        break;
                    }
                    break;
                }
                setState((byte) 9);
                break;

            case 12:
                setState((byte) 9);
                break;

            case 13:
                setState((byte) 9);
                break;

            case 14:
                if (dialog.choice == 1) {
                    setState((byte) 15);
                    break;
                }
                if (dialog.choice == 0) {
                    setState((byte) 9);
                    break;
                }
                break;

            case 15:
                if (dialog.choice != -1) {
                    setState((byte) 9);
                }
                break;
            case 16:
                // set the first bit not yet set in the mask
                for (int bit = 0; bit < 2; bit++) {
                    if ((GameScreen.unlockedMask & (1 << bit)) == 0) {
                        GameScreen.unlockedMask += 1 << bit;
                        // Setting bit to 2 ends the loop after one bit is added, so a mask of 1
                        // becomes 3 and a mask of 3 is left as it is; += acts like OR here because
                        // the bit was clear.
                        bit = 2;
                    }
                }
                // The changed mask is saved before returning to list 9.
                Utils.saveRecord(1);
                setState((byte) 9);
                break;
            case 17:
                setState((byte) 9);
                break;
            case 18:
                if (selectedIndex == 0) {
                    setState((byte) 19);
                } else {
                    setState((byte) 0);
                }
                break;
            case 19:
                setState((byte) 18);
                break;
            case 20:
                if (dialog.choice == 0) {
                    // Choice 0 stores 0 and any other choice stores 1; the value is then saved to
                    // record 1.
                    GameScreen.soundEnabled = 0;
                } else {
                    GameScreen.soundEnabled = 1;
                }
                Utils.saveRecord(1);
                setState((byte) 9);
                break;
        }
    }

    /**
     * Starts a scrolling message. Offset and measured height go back to 0, so paint measures the
     * new text, and messageTime starts the 10 ms tick used by update.
     */
    private void setMessage(int textId) {
        message = Assets.getText(textId);
        hasMessage = true;
        messageScroll = 0;
        messageHeight = 0;
        messageTime = Utils.now();
    }

    private void clearMessage() {
        message = null;
        hasMessage = false;
    }

    /**
     * The array is touched only when one was allocated, so a call before any allocation, as in the
     * first setState, just resets the selection.
     */
    private void clearItems() {
        if (maxItems > 0) {
            for (byte b1 = 0; b1 < maxItems; b1++) {
                menuItems[b1] = null;
            }
            menuItems = null;
            maxItems = 0;
            itemCount = 0;
        }
        selectedIndex = 0;
    }

    /**
     * Items beyond the capacity set by allocateItems are ignored.
     */
    private void addItem(String item) {
        if (itemCount >= maxItems) {
            return;
        }
        menuItems[itemCount] = item;
        itemCount++;
    }

    /**
     * Called once per frame and works in two modes: the menu, or the idle text scroller.
     */
    final public void update() {
        if (!showingScroller) {
            // Any key press, where lastKey is not -1, restarts the idle timer.
            if (GameScreen.lastKey != -1) {
                idleSince = Utils.now();
            }

            if (Utils.now() > idleSince + 30000L) {
                scroller = new TextScroller();
                showingScroller = true;
                scrollerPage = 0;
            }

            ScrollingBackground.scroll();
            // While a screen transition runs, only the background scrolls and all input is
            // ignored.
            if (GameScreen.transitionPhase != -1) {
                return;
            }

            if (dialog != null) {
                dialog.update();
            }
            // Left and right wrap through the five frames; right from 4 goes to 0, and left from 0
            // goes to 4.
            if (state == 10 && !dialog.isShown()) {
                if (GameScreen.lastKey == 2) {//keys <-> 右
                    carouselIndex++;
                    if (carouselIndex > 4) {
                        carouselIndex = 0;
                    }
                } else if (GameScreen.lastKey == 1) {//keys <-> 左
                    carouselIndex--;
                    if (carouselIndex < 0) {
                        carouselIndex = 4;
                    }
                }
                carousel.setFrame(carouselIndex);
            } else if (state == 8) {
                if (input != null && input.isHeld(KeyState.keyFire)) {
                    setState((byte) 6);
                }
            } else if (state == 15) {
                if (input != null && input.isHeld(KeyState.keyStart)) {
                    setState((byte) 16);
                }
            }

            // Up and down wrap the selection; with three items, up from 0 gives 2.
            if (GameScreen.lastKey == 4) { //keys 上
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = (byte) (itemCount - 1);
                }
            } else if (GameScreen.lastKey == 8) { //keys 下
                selectedIndex++;
                if (selectedIndex >= itemCount) {
                    selectedIndex = 0;
                }
            }
            // The confirm key, or a shown dialog that has a choice, moves to the next state.
            if (GameScreen.lastKey == 16 || dialog.isShown() && dialog.choice != -1) //keys 中
            {
                advanceState();
            }
            if (hasMessage) {
                // Each tick of at least 10 ms adds 32768, half a pixel in 16.16 fixed point; a
                // 60-pixel message therefore takes 120 ticks. Advancing waits until paint has
                // measured the height.
                if (Utils.now() >= messageTime + 10L) {
                    messageTime = Utils.now();
                    messageScroll += 32768;
                    if (messageHeight != 0 && messageScroll >> 16 >= messageHeight) {
                        advanceState();
                    }
                }
            }
        } else {
            boolean finished = false;
            // Any key ends the scroller. Otherwise, each time a page finishes, the next one is
            // shown for 3000; once page 2 is done, scrollerPage 3 reaches the default case and
            // ends it.
            if (GameScreen.lastKey != -1) {
                finished = true;
            } else {
                if (scroller.isFinished()) {
                    switch (scrollerPage) {
                        case 0:
                            scroller.show(Assets.getText(38), optionIcons[0], 3000);
                            break;
                        case 1:
                            scroller.show(Assets.getText(39), optionIcons[1], 3000);
                            break;
                        case 2:
                            scroller.show(Assets.getText(40), optionIcons[2], 3000);
                            break;
                        default:
                            finished = true;
                            break;
                    }
                    ++scrollerPage;
                }
            }
            // Restarting the idle timer keeps the scroller away for another 30 seconds.
            if (finished) {
                scroller = null;
                showingScroller = false;
                idleSince = Utils.now();
            }
        }
    }

    /**
     * In menu mode, draws the background, the carousel in state 10, the title, the items, the
     * message and the dialog, in that order; in scroller mode, draws only the scroller.
     */
    final public void paint(Graphics g) {
        if (!showingScroller) {
            ScrollingBackground.paint(g);
            if (state == 10) {
                carousel.paint(g);
                // Arrows sit one frame width to either side of the screen centre, level with the
                // middle of the carousel.
                int arrowOffset = carousel.getWidth();
                g.drawImage(arrowImages[0], GameScreen.screenWidth / 2 - arrowOffset, carousel.getPosY() + carousel.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(arrowImages[1], GameScreen.screenWidth / 2 + arrowOffset, carousel.getPosY() + carousel.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }

            int y;
            if (GameScreen.screenHeight > 120) {
                // On screens taller than 120, the content starts 64 above the middle; & -2 rounds
                // odd heights down, so 161 gives 160 / 2 - 64 = 16.
                y = (GameScreen.screenHeight & -2) / 2 - 64;
            } else {
                y = 0;
            }

            if (titleTop != null && titleBottom != null) {
                // Both title images are bottom-anchored at y + 24 plus half their own height, and
                // 48 pixels are reserved below them.
                g.drawImage(titleTop, GameScreen.screenWidth / 2, y + 24 + titleTop.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(titleBottom, GameScreen.screenWidth / 2, y + 24 + titleBottom.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                y += 48;
            }

            int fontHeight = GameScreen.font.getHeight();
            y += 13;

            for (int i = 0; i < itemCount; i++) {
                if (i == selectedIndex) { // Draw selection bar
                    // The selected row gets the cursor image behind black text; other rows are
                    // white.
                    g.drawImage(cursorImage, GameScreen.screenWidth / 2, y + cursorImage.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                    g.setColor(0);
                } else {
                    g.setColor(0xffffff);
                }
                int textOffset = fontHeight / 2 + GameScreen.textOffset;
                g.drawString(menuItems[i], GameScreen.screenWidth / 2, y + textOffset, Graphics.HCENTER | Graphics.BOTTOM);
                // Each row advances by the font height, but never by less than 13 pixels.
                if (fontHeight > 13) {
                    y += fontHeight;
                } else {
                    y += 13;
                }
            }
            if (message != null) {
                y += 4;
                // Measured only once per message; update needs this non-zero height to know when
                // scrolling is done.
                if (messageHeight == 0) {
                    messageHeight = Utils.measureHeight(message, g);
                }

                g.setColor(0xffffff);
                // The clip starts just above the message line, so text scrolled upward is cut off
                // instead of drawn over the menu rows.
                int clipTop = y - fontHeight + 1;
                g.setClip(0, clipTop, GameScreen.screenWidth, GameScreen.screenHeight - clipTop);
                if (hasMessage) {
                    // Only messages set by setMessage scroll; dialog and carousel messages stay
                    // fixed.
                    y -= messageScroll >> 16;
                }

                Utils.drawWrapped(message, GameScreen.screenWidth / 2, y, g);
            }

            if (dialog != null) {
                dialog.paint(g);
            }
        } else if (scroller != null) {
            scroller.paint(g);
        }
    }

    // Fields
    private Image titleTop;
    private Image titleBottom;
    private Image[] optionIcons;
    private Image cursorImage;
    private String[] menuItems;
    /**
     * Number of filled menu slots; maxItems is the array capacity.
     */
    private byte itemCount;
    private byte maxItems;
    private byte selectedIndex;
    private Dialog dialog;
    private String message;
    private Sprite carousel;
    private byte carouselIndex;
    private Image[] arrowImages;
    private boolean hasMessage;
    /**
     * Scroll offset in 16.16 fixed-point pixels.
     */
    private int messageScroll;
    /**
     * 0 means the current message has not been measured yet.
     */
    private int messageHeight;
    private long messageTime;
    private boolean showingScroller;
    private long idleSince;
    private TextScroller scroller;
    private byte scrollerPage;
    /**
     * Current menu state, 0 to 20, as set by setState.
     */
    private byte state;
    private KeyState input;

}
