/*
 * Holds permission name strings as constants so code can refer to them.
 */
package com.evmerio.app;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.evmerio.app.permission.MAPS_RECEIVE";

        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
