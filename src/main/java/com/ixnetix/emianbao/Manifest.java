/*
 * Holds the JPush message permission name as a string constant.
 */
package com.ixnetix.emianbao;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.renlavex.smartcity.permission.JPUSH_MESSAGE";
    }
}
