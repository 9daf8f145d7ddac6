/*
 * Holds one permission name as a string constant, grouped under a nested permission class.
 */
package com.raltadex.browser;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.raltadex.browser.permission.C2D_MESSAGE";
    }
}
