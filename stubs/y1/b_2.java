// Stand-in for Google Maps' CameraUpdateFactory (map renderer, not rebuilt here).
package y1;

import com.google.android.gms.maps.model.LatLng;

public class b_2 {

    private b_2() {
    }

    // newLatLngZoom
    public static a_2 a(LatLng latLng, float zoom) {
        return new a_2(latLng, zoom);
    }
}
