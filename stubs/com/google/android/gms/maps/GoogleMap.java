// Stand-in for Google Maps' GoogleMap (map renderer, not rebuilt here): draws nothing, but keeps
// the my-location flag, the last camera move and every marker it is given, for a run to read.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public boolean myLocationEnabled = false;
    public CameraUpdate camera;
    public final List<MarkerOptions> markers = new ArrayList<>();

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void addMarker(MarkerOptions markerOptions) {
        markers.add(markerOptions);
    }
}
