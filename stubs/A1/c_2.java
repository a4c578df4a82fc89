// Stand-in for Google Maps' BitmapDescriptorFactory (map renderer, not rebuilt here).
package A1;

public class c_2 {

    private c_2() {
    }

    // defaultMarker
    public static a_2 a(float hue) {
        return new a_2(hue);
    }
}
