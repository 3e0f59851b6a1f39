/*
 * Each field is assigned in its own static block rather than at its declaration, so none is a
 * compile-time constant. Callers read the value from this class at run time instead of having it
 * copied into their own code. The blocks run in source order when the class first initializes.
 * Each block assigns a different field, so that order has no effect on the values.
 */
package app.core;

import com.cydaren.scrabblechecker.R;

/**
 * String resource ids that AppInfo reads, each fixed when the class initializes.
 */
public final class Strings {
    /**
     * The about text is kept as five separate ids and the version text as four. Joining them into
     * one text is left to the code that reads these ids.
     */
    public static final int aboutTextPart1;

    static {
        aboutTextPart1 = R.string.about_text_1;
    }

    public static final int aboutTextPart2;

    static {
        aboutTextPart2 = R.string.about_text_2;
    }

    public static final int aboutTextPart3;

    static {
        aboutTextPart3 = R.string.about_text_3;
    }

    public static final int aboutTextPart4;

    static {
        aboutTextPart4 = R.string.about_text_4;
    }

    public static final int aboutTextPart5;

    static {
        aboutTextPart5 = R.string.about_text_5;
    }

    public static final int versionTextPart1;

    static {
        versionTextPart1 = R.string.version_text_1;
    }

    public static final int versionTextPart2;

    static {
        versionTextPart2 = R.string.version_text_2;
    }

    public static final int versionTextPart3;

    static {
        versionTextPart3 = R.string.version_text_3;
    }

    public static final int versionTextPart4;

    static {
        versionTextPart4 = R.string.version_text_4;
    }

    public static final int contactEmail;

    static {
        contactEmail = R.string.contact_email;
    }

    public static final int feedbackEmail;

    static {
        feedbackEmail = R.string.feedback_email;
    }

    public static final int storePackage;

    static {
        storePackage = R.string.store_package;
    }

    /**
     * Three store-name ids (default, configured and alternative). The alternative store has its
     * own package id further down.
     */
    public static final int defaultStore;

    static {
        defaultStore = R.string.default_store;
    }

    public static final int configuredStore;

    static {
        configuredStore = R.string.configured_store;
    }

    public static final int altStore;

    static {
        altStore = R.string.alt_store;
    }

    public static final int altStorePackage;

    static {
        altStorePackage = R.string.alt_store_package;
    }

    public static final int appName;

    static {
        appName = R.string.app_name;
    }

    public static final int upgradeSku;

    static {
        upgradeSku = R.string.upgrade_sku;
    }

    public static final int licenseKey;

    static {
        licenseKey = R.string.license_key;
    }
}
