/*
 * Lets the user pick a point on a Google map. A MapView is added in code to the content_map frame
 * and receives each activity lifecycle event. Once the map is ready, this activity listens for
 * taps. The first tap returns the coordinates and ends the screen.
 */
package rennovo.lf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

/**
 * Elección de la ubicación del cliente (AMClientesActivity, request MAP_REQUEST).
 * Un toque en el mapa devuelve RESULT_OK con "lat" y "lon" como String.
 */
public class MapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // A MapView built in code needs onCreate with the saved state before getMapAsync.
        // onMapReady is called later, once the map is loaded.
        mapView = new MapView(this);
        ((FrameLayout) findViewById(R.id.content_map)).addView(mapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setOnMapClickListener(this);
        // The my-location layer is switched on only if fine or coarse location is already granted.
        // No permission is requested here, so without it the map still works, just without the
        // location dot.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Intent data = new Intent();
        // Coordinates travel as decimal text; for example, latitude -34.6 becomes "-34.6".
        data.putExtra("lat", String.valueOf(latLng.latitude));
        data.putExtra("lon", String.valueOf(latLng.longitude));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and resume are forwarded after super, and pause, stop and destroy before it, so
        // the map's lifecycle stays nested inside the activity's.
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map writes its own state into outState, and mapView.onCreate in onCreate gets it
        // back after recreation.
        mapView.onSaveInstanceState(outState);
    }
}
