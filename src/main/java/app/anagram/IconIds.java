/*
 * Holds one fixed integer icon resource id, assigned once in a static initializer.
 */
package app.anagram;

public final class IconIds {
    public static final int iconId;

    static {
        iconId = 2131230887;
    }
}
