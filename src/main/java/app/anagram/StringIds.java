/*
 * Holds two fixed integer string resource ids, each set in its own static initializer.
 */
package app.anagram;

public final class StringIds {
    public static final int menuId;

    static {
        menuId = 2131820627;
    }

    public static final int textId;

    static {
        textId = 2131820708;
    }
}
