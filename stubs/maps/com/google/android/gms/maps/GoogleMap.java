/*
 * Stand-in for Google Maps: keeps the camera target and the markers, and lists them as text.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    TextView view;
    private final StringBuilder markers = new StringBuilder();
    private CameraUpdate camera;

    public void animateCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    /**
     * Returns the options passed in, where the real GoogleMap returns a new Marker.
     */
    public MarkerOptions addMarker(MarkerOptions options) {
        markers.append(options.getTitle()).append(": ").append(text(options.getPosition())).append('\n');
        show();
        return options;
    }

    void show() {
        if (view != null) {
            view.setText(markers + (camera == null ? "" : "Camera: " + text(camera.target) + ", zoom " + camera.zoom));
        }
    }

    private static String text(LatLng p) {
        return p.latitude + ", " + p.longitude;
    }
}
