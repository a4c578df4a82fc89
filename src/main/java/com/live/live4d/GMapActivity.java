/*
 * Shows a Google map centred on AppState.lastLocation and adds one marker per outlet from a JSON
 * list. onCreate registers the activity in AppState and asks the MapFragment for the map.
 * onMapReady stores the map, moves the camera and starts a fetch of AppState.outletUrl. addMarkers
 * draws onto the stored googleMap, so it must not run before onMapReady has set that field.
 */
package com.live.live4d;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

public class GMapActivity extends Activity implements OnMapReadyCallback {
	
	public MapFragment mapFragment;
	/**
	 * Set in onMapReady; addMarkers dereferences it, so markers can only be added once the map is
	 * ready.
	 */
	public GoogleMap googleMap;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmap);

        AppState.gMapActivity = this;
		
		// Request the map from the MapFragment.
		mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// The map arrives later through onMapReady, which then fetches the outlets for addMarkers.
		mapFragment.getMapAsync(this);

    }

	@Override
	public void onMapReady(GoogleMap gMap) {
		googleMap = gMap;
		if (googleMap == null) {
			Toast.makeText(getApplicationContext(),
				"Unable to create map, Google Map services not supported.", Toast.LENGTH_SHORT).show();
		} else {
			// Without coarse location granted, setMyLocationEnabled is not called.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				googleMap.setMyLocationEnabled(true);
			}
			// AppState.lastLocation must already be set when the map becomes ready; otherwise this
			// line throws before the camera moves or the outlet fetch starts.
			LatLng latLng = new LatLng(AppState.lastLocation.getLatitude(), 
				AppState.lastLocation.getLongitude());
			// The camera jumps straight to zoom level 15 around that point, with no animation.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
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
						String branch = AppState.optStringOrEmpty(jsonObject,"branch");
						if (lat.length() == 0 || lng.length() == 0) {
							continue;
						}
						// Outlets with branch "2" get hue 270 and every other value, including an
						// empty one, gets hue 0, so the two kinds of outlet have differently
						// coloured default pins.
						float hue = 0f;
						if (branch.equals("2")) {
							hue = 270f;
						}
					    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
						// Title and snippet show the comp and add text, which are empty strings
						// when those keys are absent.
						googleMap.addMarker(new MarkerOptions()
								.title(comp)
								.snippet(add)
								.position(latLng)
								.icon(BitmapDescriptorFactory.defaultMarker(hue))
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
