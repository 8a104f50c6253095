/*
 * Declares two Android permission names as string constants; SplashActivity reads
 * PACKAGE_USAGE_STATS from here.
 */
package com.ralbeza.mxaudioplayer;

public final class Manifest {
    public final static  class permission {
        public static final String PACKAGE_USAGE_STATS="android.permission.PACKAGE_USAGE_STATS";
        public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
    }
}
