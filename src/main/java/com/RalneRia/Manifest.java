/*
 * Holds the string constant C2D_MESSAGE, a permission name scoped to the app package.
 */
package com.RalneRia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.RalneRia.permission.C2D_MESSAGE";
    }
}
