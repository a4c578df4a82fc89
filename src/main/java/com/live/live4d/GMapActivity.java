package com.live.live4d;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import y1.c_2;
import y1.e_2;

public class GMapActivity extends Activity implements e_2 {
	
	public MapFragment mapFragment;
	public c_2 googleMap;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmap);

        AppState.gMapActivity = this;
		
		Context context = AppState.appContext;
		
		// Request the map from the MapFragment.
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// The map arrives later through a(c_2), which then fetches the outlets for addMarkers.
		mapFragment.a(this);

    }

	@Override
	public void a(c_2 gMap) {
		googleMap = gMap;
		// With a null map only the toast is shown, and googleMap stays null for every later marker
		// call.
		if (googleMap == null) {
			Toast.makeText(getApplicationContext(),
				"Unable to create map, Google Map services not supported.", Toast.LENGTH_SHORT).show();
		} else {
			// 0 is PackageManager.PERMISSION_GRANTED; without coarse location granted, googleMap.c
			// is not called.
			if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
				googleMap.c(true);
			}
			// AppState.lastLocation must already be set; it is read with no null check.
			LatLng latLng = new LatLng(AppState.lastLocation.getLatitude(), 
				AppState.lastLocation.getLongitude());
			googleMap.b(y1.b_2.a(latLng, 15f));
			// Fetch the location list
			new FetchTask(8).execute(AppState.outletUrl);
		}
	}

	public void addMarkers(String outletsJson) {
		// Expects {"result":{"location":[...]}}; any other shape adds nothing. An entry with a
		// missing latitude or longitude is skipped; a non-numeric one makes parseDouble throw,
		// which ends the loop and skips all later entries.
		try {
			JSONObject obj = new JSONObject(outletsJson);
			if ((obj.optJSONObject("result") != null) && (obj.getJSONObject("result").optJSONArray("location") != null)) {
				JSONArray jsonMembers = obj.getJSONObject("result").getJSONArray("location");
				if (jsonMembers.length() > 0) {
					for (int i = 0; i < jsonMembers.length(); i++) {
						JSONObject jsonObject = jsonMembers.getJSONObject(i);
						String comp = AppState.optStringOrEmpty(jsonObject,"comp");
						String add = AppState.optStringOrEmpty(jsonObject,"add");
						String lng = AppState.optStringOrEmpty(jsonObject,"longitude");
						String lat = AppState.optStringOrEmpty(jsonObject,"latitude");
						String hue = AppState.optStringOrEmpty(jsonObject,"branch");
						if (lat.length() == 0 || lng.length() == 0) {
							continue;
						}
						// Branch "2" gets 270; any other or missing branch keeps 0.
						float color = 0f;
						if (hue.equals("2")) {
							color = 270f;
						}
					    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
						googleMap.a(new A1.e_2()
								.w(comp)
								.v(add)
								.u(latLng)
								.q(A1.c_2.a(color))
						);
					}
				}
			}
		} catch (Exception e) {
			e.toString();
			e.getMessage();
		}
	}

}
