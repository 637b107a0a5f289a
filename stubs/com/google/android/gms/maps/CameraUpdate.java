/*
 * Stand-in for Google Maps' CameraUpdate: the target the camera moves to. Nothing is drawn, so
 * zoom is not kept.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
