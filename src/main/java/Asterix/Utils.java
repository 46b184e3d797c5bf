/*
 * Gives helpers for timing, multi-line text drawing and saving game state. Text drawing and
 * measuring read the shared font and text offset from GameScreen. saveRecord and loadRecord copy
 * GameScreen's static fields to and from records of a record store, with one layout for record 1
 * and another for every other index.
 */
package Asterix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class Utils {

    public static int lifeItemsFound = 2;

    public static int lifeItemsTotal = 2;

    public static int helmetsFound = 20,

    helmetsTotal = 20;

    public static int coinsFound = 10,
    coinsTotal = 10;

    /**
     * Wall-clock milliseconds, used for all the game's timers.
     */
    static final long now() {
        return System.currentTimeMillis();
    }

    /** Render a simple string, separating on newlines. */
    public static final void drawWrapped(String s, int x, int y, javax.microedition.lcdui.Graphics g) {
        // s must hold at least one character: the loop reads charAt(0) before it compares top with
        // the length.
        int top = 0,
        e = s.length(),
        spacing = GameScreen.font.getHeight();

        y += GameScreen.textOffset;

        do {
            int used = top;
            char c = 0;
            // Reads up to and including the next newline, or to the end of the string; top then
            // points past what was read.
            do {
                c = s.charAt(top++);
            } while (top != e && c != '\n');

            // A newline found is left out of the drawn text. For example, "AB\nC" draws "AB" and
            // then "C" one font height lower.
            if (c == '\n') {
                g.drawString(s.substring(used, top - 1), x, y, Graphics.BOTTOM | Graphics.HCENTER);
            } else {
                g.drawString(s.substring(used, top), x, y, Graphics.BOTTOM | Graphics.HCENTER);
            }

            y += spacing;
        } while (top != e);
    }

    /** Compute the height of a string, separating on newlines. */
    public static final int measureHeight(String s, javax.microedition.lcdui.Graphics g) {
        int top = 0,
        e = s.length(),
        spacing = GameScreen.font.getHeight();

        int dy = 0;
        do {
            // One font height per newline, plus one more after the loop for the last line: "AB\nC"
            // measures two heights.
            if (s.charAt(top++) == '\n') {
                dy += spacing;
            }
        } while (top != e);
        dy += spacing;

        return dy;
    }

    /**
     * Record 1 holds the unlock mask, the best score, savedB and the sound flag; any other index
     * holds the level, step, cleared steps, total score and lives, written as five ints. Returns
     * false on any failure.
     */
    public static final synchronized boolean saveRecord(int recordIndex) {
        RecordStore stream = null;
        try {
            stream = RecordStore.openRecordStore("asterix", true);
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            DataOutputStream record = new DataOutputStream(byteArray);

            switch (recordIndex) {
                case 1:
                    record.writeInt(GameScreen.unlockedMask);
                    record.writeInt(GameScreen.bestScore);
                    record.writeInt(GameScreen.savedB);
                    record.writeInt(GameScreen.soundEnabled);

                    break;

                default:
                    record.writeInt(GameScreen.levelIndex);
                    record.writeInt(GameScreen.stepIndex);
                    record.writeInt(GameScreen.clearedMask);
                    record.writeInt(GameScreen.totalScore);
                    record.writeInt(GameScreen.lives);
                    break;
            }

            record.flush();
            byte[] bytes = byteArray.toByteArray();
            // Records in a record store are numbered from 1, and addRecord appends at the next
            // free number. Record 1 must therefore exist before any other index is saved, or the
            // data lands under the wrong number.
            if (stream.getNumRecords() < recordIndex) {
                stream.addRecord(bytes, 0, bytes.length);
            } else {
                stream.setRecord(recordIndex, bytes, 0, bytes.length);
            }

            // The store is closed before the data stream, and only the store is closed on failure.
            stream.closeRecordStore();
            record.close();

            return true;
        } catch (Exception ex) {
            if (stream != null) {
                try {
                    stream.closeRecordStore();
                } catch (Exception closeEx) {
                }
            }
            return false;
        }
    }

    /**
     * Reads the same layouts saveRecord writes. The store is opened without creating it, so
     * loading before any save returns false. Fields read before a failure keep their new values.
     */
    public static final synchronized boolean loadRecord(int recordIndex) {
        RecordStore stream = null;
        try {
            stream = RecordStore.openRecordStore("asterix", false);

            ByteArrayInputStream byteArray = new ByteArrayInputStream(stream.getRecord(recordIndex));
            DataInputStream record = new DataInputStream(byteArray);

            switch (recordIndex) {
                case 1:
                    GameScreen.unlockedMask = record.readInt();
                    GameScreen.bestScore = record.readInt();
                    GameScreen.savedB = record.readInt();
                    GameScreen.soundEnabled = record.readInt();

                    break;

                default:
                    // Level and step are stored as ints and cut back to bytes here.
                    GameScreen.levelIndex = (byte) record.readInt();
                    GameScreen.stepIndex = (byte) record.readInt();
                    GameScreen.clearedMask = record.readInt();
                    GameScreen.totalScore = record.readInt();
                    GameScreen.lives = record.readInt();
                    break;
            }

            stream.closeRecordStore();
            return true;
        } catch (Exception ex) {
            if (stream != null) {
                try {
                    stream.closeRecordStore();
                } catch (Exception closeEx) {
                }
            }
            return false;
        }
    }
}
