/*
 * Holds the app-specific C2D_MESSAGE permission name as a compile-time constant string.
 */
package com.ixvevex.screenrecorder;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixvevex.screenrecorder.gcm.permission.C2D_MESSAGE";
    }
}
