package Asterix;

import javax.microedition.lcdui.Image;

import com.ulysseo.mad.Resources;

/**
 * Loads the numbered images and texts; text n is resource n, in UTF-8.
 */
public final class Assets {

    /** The image, or null when it is missing or cannot be read. */
    public static final Image loadImage(int id) {
        byte[] data = Resources.loadBytes(id);

        if (data == null) {
            return null;
        }

        // Bytes that are not a readable image make createImage throw; that case gives null too.
        try {
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Any failure to load or decode, including a missing resource, gives an empty string, so
     * callers never see an exception or null.
     */
    public static final String getText(int id) {
        try {
            return new String(Resources.loadBytes(id), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
