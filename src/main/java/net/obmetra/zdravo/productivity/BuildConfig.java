package net.obmetra.zdravo.productivity;

import net.obmetra.zdravo.habitizer_library.AppType;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "net.obmetra.zdravo.productivity.lite";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "lite";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.2";
	public static final AppType applicationType = AppType.LITE;
}
