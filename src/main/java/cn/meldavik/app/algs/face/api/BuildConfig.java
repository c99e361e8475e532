package cn.meldavik.app.algs.face.api;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "cn.meldavik.app.algs.face.api";
    public static final String BUILD_TYPE = "release";
    public static final boolean ENABLE_API_LOG = false;
}
