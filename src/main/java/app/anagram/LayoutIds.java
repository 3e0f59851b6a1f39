/*
 * Holds one fixed integer layout resource id, assigned once in a static initializer.
 */
package app.anagram;

public final class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131492900;
    }
}
