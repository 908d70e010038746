/*
 * Defines this app's custom permission names as string constants under a nested permission class.
 */
package com.ralretec.nikeplus;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralretec.nikeplus.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.ralretec.nikeplus.permission.MAPS_RECEIVE";
    }
}
