// Stand-in for Google Maps' CameraUpdate (map renderer, not rebuilt here): a centre and a zoom.
package y1;

import com.google.android.gms.maps.model.LatLng;

public class a_2 {

    public final LatLng target;
    public final float zoom;

    a_2(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
