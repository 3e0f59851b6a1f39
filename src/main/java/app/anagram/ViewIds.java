/*
 * Because each id is assigned in a static block and not at its declaration, none is a compile-time
 * constant. Code that reads these fields therefore gets R.id's values at run time, not copies
 * inlined where it was compiled.
 */
package app.anagram;

import com.cydaren.scrabblechecker.R;

/**
 * View ids of the definition layout, each fixed when the class initializes.
 */
public final class ViewIds {
    public static final int adLayout;

    static {
        adLayout = R.id.adLayout;
    }

    public static final int adBackgroundLayout;

    static {
        adBackgroundLayout = R.id.adBackgroundLayout;
    }

    public static final int wordView;

    static {
        wordView = R.id.wordView;
    }

    public static final int progressBarView;

    static {
        progressBarView = R.id.progressBarView;
    }

    public static final int definitionView;

    static {
        definitionView = R.id.definitionView;
    }

    public static final int adMediumRectLayout;

    static {
        adMediumRectLayout = R.id.adMediumRectLayout;
    }
}
