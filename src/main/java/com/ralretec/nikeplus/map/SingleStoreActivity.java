/*
 * Reads a store's title, address, lat and lon from the launching intent, shows the text fields
 * and, once the map is ready, puts a marker there with its info window open.
 */
package com.ralretec.nikeplus.map;

import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralretec.nikeplus.BaseActivity;
import com.ralretec.nikeplus.R;

/**
 * One store: its name and telephone (extra title), its address, and a map with its marker at the
 * extras lat and lon.
 */
public class SingleStoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_store);

		final String title = getIntent().getStringExtra("title");
		final String address = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.address)).setText(address);

		// The coordinates come as strings; a missing or non-numeric extra throws here and stops
		// the screen from opening.
		final LatLng position = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("lon")));
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map is delivered asynchronously, so the marker and camera are set in the callback;
		// title, address and position are final for the callback to capture.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				googleMap.addMarker(new MarkerOptions().position(position).title(title).snippet(address)).showInfoWindow();
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
			}
		});
	}
}
