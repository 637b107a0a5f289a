/*
 * Stand-in for Google Maps' UiSettings: the map draws no controls, so the settings are accepted
 * and do nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
