/*
 * Stand-in for Google Maps' MapsInitializer: there is nothing to set up; always succeeds (0).
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
