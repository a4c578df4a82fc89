// Stand-in for Google Maps' MarkerOptions (map renderer, not rebuilt here): a marker's title,
// snippet, position and icon, kept in public fields for a run to read.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    public String title;
    public String snippet;
    public LatLng position;
    public BitmapDescriptor icon;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
