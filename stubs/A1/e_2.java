// Stand-in for Google Maps' MarkerOptions (map renderer, not rebuilt here): a marker's title,
// snippet, position and icon, kept in public fields for a run to read.
package A1;

import com.google.android.gms.maps.model.LatLng;

public class e_2 {

    public String title;
    public String snippet;
    public LatLng position;
    public a_2 icon;

    // title
    public e_2 w(String title) {
        this.title = title;
        return this;
    }

    // snippet
    public e_2 v(String snippet) {
        this.snippet = snippet;
        return this;
    }

    // position
    public e_2 u(LatLng position) {
        this.position = position;
        return this;
    }

    // icon
    public e_2 q(a_2 icon) {
        this.icon = icon;
        return this;
    }
}
