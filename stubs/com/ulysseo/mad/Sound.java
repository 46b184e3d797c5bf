package com.ulysseo.mad;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Stand-in for the maker's sound player, which cannot be had: plays WAV bytes through MMAPI, one
 * sound at a time. A device without audio stays silent.
 */
public final class Sound {
    private static Player player;

    public static void play(byte[] data) {
        stop();

        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
