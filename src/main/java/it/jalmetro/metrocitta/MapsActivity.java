/*
 * Shows a satellite Google Map with a KML overlay read from assets, tracks the device position
 * through the fused location provider, and can keep the camera locked on the user. The locked
 * state is stored in shared preferences under "viewLocked", read back in onCreate and rewritten
 * whenever the user taps the toggle. onCreate builds the location callback and request, asks for
 * the last known location and requests the map asynchronously, onMapReady stores the map, and
 * onResume starts periodic updates. Because the map and the location fixes arrive independently
 * and in any order, every camera move checks both mMap and mCurrentLocation for null.
 */
package it.jalmetro.metrocitta;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.maps.android.data.kml.KmlContainer;
import com.google.maps.android.data.kml.KmlLayer;
import com.google.maps.android.data.kml.KmlPlacemark;

import it.jalmetro.metrocitta.cc.TopBar;
import it.jalmetro.metrocitta.helpers.Hell;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs.
     */
    private GoogleMap mMap;
    private Activity mActivity = this;
    private TopBar topBar;
    private LatLngBounds ITALY = new LatLngBounds(new LatLng(36.619987291, 18.4802470232),  new LatLng(47.1153931748, 6.7499552751));
    private KmlLayer mKmlayer;
    private ToggleButton lockViewToggle;
    /**
     * Holds the latest fix from either the last-known-location request or the update callback, and
     * stays null until the first fix arrives.
     */
    private Location mCurrentLocation;
    /**
     * When true, map gestures are turned off and the camera follows each new fix at zoom 18.
     */
    private boolean mViewLocked;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        //check if the view should be locked on player or not
        mViewLocked = Hell.getSharedPreference(mActivity).getBoolean("viewLocked", false);
        topBar = findViewById(R.id.home_topbar);
        lockViewToggle = findViewById(R.id.lock_view_button);
        lockViewToggle.setOnCheckedChangeListener(null); //remove any previous checkedchange listeners if there's any
        lockViewToggle.setChecked(mViewLocked);
        if (mViewLocked) {
            lockViewToggle.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sblocca));
        } else {
            lockViewToggle.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.avvia));
        }

        //set up screen
        topBar.setOnClickListener(TopBar.Item.LeftImage, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.exit_from_right);
            }
        });

        //handle the view locking button
        lockViewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is false when the checked state is changed from code, so only a real
                // tap by the user updates the lock and its preference.
                if (!buttonView.isPressed()) return;
                mViewLocked = isChecked;
                // commit() writes the preference synchronously, so it is already stored by the
                // time this handler returns.
                Hell.getSharedPreference(mActivity).edit().putBoolean("viewLocked", isChecked).commit();
                // There are three cases: locked with a known fix recenters the camera and disables
                // gestures; locked without a fix offers the location settings screen; unlocked
                // re-enables gestures.
                if (isChecked && mCurrentLocation != null) {
                    lockViewToggle.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sblocca));
                    if (mMap != null) {
                        mMap.getUiSettings().setAllGesturesEnabled(false);
                        // Build the camera position centered on the current location
                        CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
                        cameraBuilder.target(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
                        // Uses the same zoom of 18 as the update callback and the last-location
                        // handler, so locking and following look the same.
                        cameraBuilder.zoom(18.0F);

                        // Move the map to that position
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                    }
                } else if (isChecked) {
                    lockViewToggle.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sblocca));
                    // mViewLocked is already true here, so as soon as the callback delivers a
                    // first fix it will center the camera.
                    new android.app.AlertDialog.Builder(mActivity).setMessage("Errore durante il rilevamento della tua posizione.")
                            .setPositiveButton("Apri impostazioni", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            }).setNegativeButton("OK", null).show();
                } else {
                    lockViewToggle.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.avvia));
                    // The map may not be ready yet, in which case only the flag and the button
                    // image change.
                    if (mMap != null) mMap.getUiSettings().setAllGesturesEnabled(true);
                }
            }
        });

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                if (locationResult == null) {
                    return;
                }
                // A result can carry several locations; each one animates the camera in turn, and
                // the last one in the list ends up in mCurrentLocation and as the final target.
                for (Location location : locationResult.getLocations()) {
                    // Update UI with location data
                    mCurrentLocation = location;
                    if (mViewLocked && mMap != null) {
                        // Gestures are disabled again on every update, so the lock also holds when
                        // it was switched on before the map was ready.
                        mMap.getUiSettings().setAllGesturesEnabled(false);
                        // Build the camera position centered on the new location
                        CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
                        cameraBuilder.target(new LatLng(location.getLatitude(), location.getLongitude()));
                        cameraBuilder.zoom(18.0F);

                        // Move the map to that position
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraBuilder.build()));
                    }
                }
            }
        };


        mLocationRequest = LocationRequest.create();
        // Asks for a fix about every 10 s at high accuracy and accepts fixes as often as every 5 s
        // when another client already receives them.
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        // The listener below takes no action, and the location requests that follow are made
        // whatever this check returns.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied.
            }
        });

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The last known location can arrive before or after the map is ready; moveCamera jumps
        // straight there with no animation. Without the location permission it is not asked for.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                // Logic to handle location object
                                mCurrentLocation = location;
                                if (mViewLocked && mMap != null) {
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18.0F));
                                }
                            }
                        }
                    });
        }

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync later calls onMapReady on the main thread, which is where mMap gets set.
        mapFragment.getMapAsync(this);

    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Sets up the map type and starting camera, and loads the KML layer from the assets.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The built-in my-location button is hidden; this screen uses the lock toggle to center on
        // the user instead.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // The blue location dot needs the fine location permission; without it the permission is
        // requested with code 1, which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

        // The start point is parsed from string resources as doubles, so a non-numeric value would
        // throw NumberFormatException; the starting zoom is 15.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(getString(R.string.start_latitude)), Double.valueOf(getString(R.string.start_longitude))), 15));
        try {
            InputStream in = getAssets().open("gmap.kml");
            // KmlLayer parses the whole stream when it is built, and addLayerToMap then draws its
            // features on this map.
            mKmlayer = new KmlLayer(mMap, in, getApplicationContext());
            mKmlayer.addLayerToMap();
            // Only the first top-level container is read, and the properties of its placemarks are
            // printed to standard output.
            KmlContainer container = mKmlayer.getContainers().iterator().next();
            if (container == null) return;
            for (KmlPlacemark placemark : container.getPlacemarks()) {
                System.out.println(placemark.getProperties());
            }
        } catch (XmlPullParserException e) {
            // A malformed KML file ends up here: the map keeps its start camera but has no
            // overlay.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the request code used for the fine location permission in onMapReady.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (mMap != null) {
                    // Turns on the location dot once the user grants the permission, without
                    // having to rebuild the map.
                    mMap.setMyLocationEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates are requested every time the activity resumes, including its first start after
        // onCreate and the return from the permission request.
        startLocationUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume requests the updates again.
        fusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    private void startLocationUpdates() {
        // Results are delivered on the main looper, so the callback can touch the map and the
        // views directly. Without the location permission nothing is requested.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        fusedLocationClient.requestLocationUpdates(mLocationRequest,
                mLocationCallback,
                Looper.getMainLooper());
    }
}
