/*
 * Three access levels; all() returns them in declaration order as a new array.
 */
package app.packages;

public enum AccessLevel {
    NORMAL,
    ROOT,
    DEVICE_OWNER;

    public static AccessLevel[] all() {
        return new AccessLevel[]{NORMAL, ROOT, DEVICE_OWNER};
    }
}
