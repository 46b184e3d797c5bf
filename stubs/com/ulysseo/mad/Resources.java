package com.ulysseo.mad;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the maker's resource reader, which cannot be had: resource n is the file /res/n in
 * the jar.
 */
public final class Resources {

    /**
     * Names the resource pack; this stand-in keeps every resource as its own file, so there is no
     * pack to open.
     */
    public static void setup(int pack) {
    }

    /** The bytes of the numbered resource, or null when there is no such resource. */
    public static byte[] loadBytes(int id) {
        InputStream in = Resources.class.getResourceAsStream("/res/" + id);
        if (in == null) {
            return null;
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
