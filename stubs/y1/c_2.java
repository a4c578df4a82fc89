// Stand-in for Google Maps' GoogleMap (map renderer, not rebuilt here): draws nothing, but keeps
// the my-location flag, the last camera move and every marker it is given, for a run to read.
package y1;

import java.util.ArrayList;
import java.util.List;

import A1.e_2;

public class c_2 {

    public boolean myLocationEnabled = false;
    public a_2 camera;
    public final List<e_2> markers = new ArrayList<>();

    // setMyLocationEnabled
    public void c(boolean enabled) {
        myLocationEnabled = enabled;
    }

    // moveCamera
    public void b(a_2 update) {
        camera = update;
    }

    // addMarker
    public void a(e_2 markerOptions) {
        markers.add(markerOptions);
    }
}
