/*
 * Holds a single permission name string as a constant.
 */
package com.lorvotra.app99;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velvanor.smsnow.permission.C2D_MESSAGE";
    }
}
