package app.core;

import com.cydaren.scrabblechecker.R;

/**
 * String array resource ids that AppInfo reads, each fixed when the class initializes.
 */
public final class StringArrays {
    public static final int storeUrlPrefixes;

    static {
        storeUrlPrefixes = R.array.store_url_prefixes;
    }

    public static final int altStoreUrlPrefixes;

    static {
        altStoreUrlPrefixes = R.array.alt_store_url_prefixes;
    }
}
