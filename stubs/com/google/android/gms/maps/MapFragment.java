// Stand-in for Google Maps' MapFragment (map renderer, not rebuilt here): shows an empty view and
// hands its one map (y1.c_2, which draws nothing but keeps what it is given) to each callback on
// the main looper.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import y1.c_2;
import y1.e_2;

public class MapFragment extends Fragment {

    private final c_2 map = new c_2();

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    // getMapAsync
    public void a(final e_2 callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(map);
            }
        });
    }
}
