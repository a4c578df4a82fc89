// Stand-in for Google Maps' BitmapDescriptor (map renderer, not rebuilt here): a default marker
// of one hue.
package A1;

public class a_2 {

    public final float hue;

    a_2(float hue) {
        this.hue = hue;
    }
}
