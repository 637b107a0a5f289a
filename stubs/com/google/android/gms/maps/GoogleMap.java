/*
 * Stand-in for Google Maps' GoogleMap: keeps the camera target and the markers of its MapView,
 * and passes clicks to the listeners set. Nothing is drawn.
 */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public void animateCamera(CameraUpdate update) {
        target = update.target;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The marker shows as a small text view with its position, centred in the MapView. */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition());
        TextView pin = new TextView(view.getContext());
        pin.setText(marker.getPosition().latitude + ", " + marker.getPosition().longitude);
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on a real map, a click not consumed by the listener centres the camera.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    target = marker.getPosition();
                }
            }
        });
        view.addView(pin, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        view.removeAllViews();
    }

    void click() {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(target);
        }
    }
}
