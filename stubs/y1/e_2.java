// Stand-in for Google Maps' OnMapReadyCallback (map renderer, not rebuilt here).
package y1;

public interface e_2 {

    // onMapReady
    void a(c_2 map);
}
