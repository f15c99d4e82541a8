/*
 * Holds the app's custom permission names as string constants, grouped in the nested permission
 * class.
 */
package app.com.wolaifu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="app.com.wolaifu.permission.JPUSH_MESSAGE";
        public static final String WRITE_EXTERNAL_STORAGE="app.com.wolaifu.permission.WRITE_EXTERNAL_STORAGE";
    }
}
