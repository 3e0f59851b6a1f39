package app.core;

import com.cydaren.scrabblechecker.R;

/**
 * Integer resource ids that AppInfo reads, each fixed when the class initializes.
 */
public final class Integers {
    public static final int configValue;

    static {
        configValue = R.integer.config_value;
    }
}
