/*
 * Stubs for key queries: both methods always return false, and the two key ids are 0 and 1.
 */
package Asterix;

public final class KeyState {

    public final boolean isReady() {
        return false;
    }
    public final boolean isHeld(byte button) {
        return false;
    }
    public static byte keyFire = 0;
    public static byte keyStart = 1;
}
