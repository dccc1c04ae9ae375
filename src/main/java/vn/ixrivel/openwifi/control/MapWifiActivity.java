/*
 * Shows a Google map where a long press fetches open wifi networks near the pressed point from the
 * server, draws each as a marker and saves a network to the local store when its info window is
 * tapped. A MyThread is given _getMyLocationHandler, whose handler waits for the map's own
 * location fix, records currentLocation, flies the camera there and then suspends that thread; the
 * My Location button resumes it. A long press stores touchLatLng and calls ServerDelegate.getWifi
 * with mhandlerGetWifiFromServer, which appends every parsable network to listWifiOnServer, adds
 * markers and centres the camera on the network closest to the press. Info-window taps search that
 * shared list by SSID. Leaving the activity through a user action such as Home disconnects wifi
 * unless checkDisconnectWifi is false.
 */
package vn.ixrivel.openwifi.control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.common.MyThread;
import vn.ixrivel.openwifi.common.UtilsCommon;
import vn.ixrivel.openwifi.common.network_service.utils.NetworkUtil;
import vn.ixrivel.openwifi.model.delegate.ServerDelegate;
import vn.ixrivel.openwifi.model.entity.EntityWifi;
import vn.ixrivel.openwifi.model.object.ObjectWifi;

public class MapWifiActivity extends FragmentActivity implements View.OnClickListener {
    Button btnMyLocation;
    ProgressBar progressBarLoading;

    /**
     * Location thread, created at most once per activity and afterwards suspended and resumed
     * rather than replaced.
     */
    MyThread _myThread;
    Handler _getMyLocationHandler;
    GoogleMap googleMap;
    CameraPosition cameraPosition;
    LocationManager myLocationManager;
    Location currentLocation;
    /**
     * Point of the latest long press; the server handler measures each network's distance from it
     * to choose where to centre the camera.
     */
    LatLng touchLatLng;

    Context mContext;
    /**
     * When false, the next onUserLeaveHint keeps wifi connected and resets the flag to true.
     */
    boolean checkDisconnectWifi = true;

    Marker marker;

    /**
     * Scratch reference shared by the server handler and the info-window listener, each of which
     * overwrites it.
     */
    ObjectWifi mObjectWifi;
    /**
     * Built during field initialisation with the activity as its argument, so before onCreate has
     * run.
     */
    EntityWifi entityWifi = new EntityWifi(this);

    /**
     * Receives the entries of every server response; info-window taps search it for the tapped
     * SSID.
     */
    ArrayList<ObjectWifi> listWifiOnServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map);

        initDB();
        initView();
        if (NetworkUtil.checkNetWork(getApplicationContext())) {
            // getMyLocation must run before initMap because initMap hands _getMyLocationHandler to
            // a new thread; in the reverse order the thread would receive a null handler.
            getMyLocation();
            initMap();

            // Explains the long-press gesture and is shown on each online creation of the
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Open Wifi");
            builder.setMessage(getResources().getString(R.string.LongPress));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            // Offline, neither the location handler nor its thread is created here.
            Toast.makeText(mContext, mContext.getString(R.string.not_connect_internet), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMyLocation:
                if (NetworkUtil.checkNetWork(getApplicationContext())) {
                    if (_myThread != null) {
                        _myThread.myresume();
                    } else {
                        // The location handler suspends this thread once it has a fix, so later
                        // presses resume the same thread instead of creating a second one. A map
                        // opened offline gets its location handler here.
                        if (_getMyLocationHandler == null) {
                            getMyLocation();
                        }
                        _myThread = new MyThread("", _getMyLocationHandler);
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.not_connect_internet), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; activityFinish calls finish again so
        // the custom slide transition can be applied straight after it.
        super.onBackPressed();
        activityFinish();
    }

    @Override
    protected void onDestroy() {
        if (_myThread != null) {
            // Interrupts the location thread only if one was started.
            _myThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        if (!checkDisconnectWifi) {
            checkDisconnectWifi = true;
        } else {
            UtilsCommon.disConnectWifi(mContext);
        }
        super.onUserLeaveHint();

    }

    /**
     * mContext must be assigned before any Toast uses it, including the offline branch of onCreate
     * that runs right after initView.
     */
    void initDB() {
        mContext = this;
        myLocationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        listWifiOnServer = new ArrayList<ObjectWifi>();
        checkDisconnectWifi = true;
    }

    void initView() {
        btnMyLocation = (Button) findViewById(R.id.btnMyLocation);
        btnMyLocation.setOnClickListener(this);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        try {
            // The map's location layer is enabled because the location handler reads
            // googleMap.getMyLocation(); the built-in button is hidden since btnMyLocation takes
            // its place.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

                @Override
                public void onMapLongClick(LatLng location) {
                    if (NetworkUtil.checkNetWork(getApplicationContext())) {
                        progressBarLoading.setVisibility(View.VISIBLE);
                        // Coordinates go to the server as decimal strings, e.g. 10.7626 becomes
                        // "10.7626".
                        String lat = String.valueOf(location.latitude);
                        String lon = String.valueOf(location.longitude);
                        // Stored before the request so the response handler ranks results against
                        // this press rather than an earlier one.
                        touchLatLng = new LatLng(location.latitude, location.longitude);
                        ServerDelegate.getWifi(mhandlerGetWifiFromServer, lat, lon);
                    } else {
                        Toast.makeText(MapWifiActivity.this, "Not connect Internet", Toast.LENGTH_SHORT).show();
                    }
                }

            });
            /** -----------user touch window info of map ---------------*/
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Matching is by SSID, not BSSID, so every stored entry whose SSID equals the
                    // marker title is saved, including duplicates from repeated presses.
                    for (int i = 0; i < listWifiOnServer.size(); i++) {
                        mObjectWifi = listWifiOnServer.get(i);
                        if (mObjectWifi.getWifiSSID().equals(marker.getTitle())) {
                            // A BSSID already in the local store is updated; otherwise the network
                            // is inserted, and only a positive result from add counts as success.
                            if (entityWifi.checkWifi(mObjectWifi.getWifiBSSID())) { // update wifi
                                if (entityWifi.update(mObjectWifi)) {
                                    Toast.makeText(MapWifiActivity.this, "Update Successfully", Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(MapWifiActivity.this, "Update Failed", Toast.LENGTH_SHORT).show();

                            } else if (entityWifi.add(mObjectWifi) > 0) // insert wifi
                                Toast.makeText(MapWifiActivity.this, "Insert Successfully", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(MapWifiActivity.this, "Insert Failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            });

        } catch (Exception e) {
        }

    }

    void activityFinish() {
        this.finish();
        // overridePendingTransition takes effect only when called right after finish(), hence this
        // order.
        this.overridePendingTransition(R.drawable.activity_transaction_trans_right_in, R.drawable.activity_transaction_trans_right_out);

    }

    /**
     * Resumes the suspended location thread if one exists, otherwise creates it around the current
     * _getMyLocationHandler.
     */
    public void initMap() {
        if (NetworkUtil.checkNetWork(getApplicationContext())) {
            if (_myThread != null) {
                _myThread.myresume();
            } else {
                _myThread = new MyThread("", _getMyLocationHandler);
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.not_connect_internet), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("HandlerLeak")
    public void getMyLocation() {
        // One loading dialog per call, shown by the handler while the map has no fix and dismissed
        // once it has one.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        _getMyLocationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Without a fix the dialog is shown again and the thread is left running, so a
                    // later message can retry.
                    if (googleMap.getMyLocation() != null) {
                        dialog.dismiss();
                        // Suspending after the first fix stops later messages from pulling the
                        // camera back to the user while they scroll; the button resumes the thread
                        // for a fresh jump.
                        _myThread.mysuspend();
                        currentLocation = googleMap.getMyLocation();
                        double myLat = currentLocation.getLatitude();
                        double myLon = currentLocation.getLongitude();
                        // Zoom 16, tilt 30 degrees and bearing 45 degrees; the server handler
                        // reuses the same view for the nearest network.
                        cameraPosition = new CameraPosition(new LatLng(myLat, myLon), 16f, 30f, 45f);
                        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    } else {
                        dialog.show();
                    }
                } catch (Exception e) {
                }

            }
        };
    }

    Handler mhandlerGetWifiFromServer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only when arg1 is 0 is msg.obj read as a JSONObject holding a "data" array; any
            // other value goes straight to hiding the spinner.
            if (msg.arg1 == 0) {
                try {
                    String lat, lng;
                    JSONObject dataJSONObject = (JSONObject) msg.obj;
                    JSONArray data = dataJSONObject.getJSONArray("data");

                    if (data != null && data.length() > 0) {

                        ArrayList<Double> arlistDistance = new ArrayList<Double>();
                        // Starting at Float.MAX_VALUE makes the first measured entry the nearest
                        // until a closer one appears.
                        float minDistance = Float.MAX_VALUE;
                        int lastIndex = 0;

                        for (int i = 0; i < data.length(); i++) {
                            float[] currentDistance = new float[1];
                            Double destinationlatitude, destinationlongitude;
                            JSONObject wifiJSONObject = data.getJSONObject(i);
                            lat = wifiJSONObject.getString("lattitue");
                            lng = wifiJSONObject.getString("longitue");

                            /**------------check Double value---------------**/
                            try {
                                // An entry whose coordinates do not parse is skipped entirely: no
                                // ObjectWifi, no marker, no list entry and no part in the nearest
                                // search.
                                destinationlatitude = Double.parseDouble(wifiJSONObject.getString("lattitue"));
                                destinationlongitude = Double.parseDouble(wifiJSONObject.getString("longitue"));
                            } catch (Exception e) {
                                continue;
                            }

                            /**-------Calculate distance between two coordinates, once my location is known---------*/
                            if (currentLocation != null) {
                                double distance = CalculationByDistance(currentLocation.getLatitude(), currentLocation.getLongitude(),
                                        destinationlatitude, destinationlongitude);

                                arlistDistance.add(distance);
                            }

                            /**--------Calculate distance between the touched point and the wifi--------**/
                            Location.distanceBetween(touchLatLng.latitude, touchLatLng.longitude, destinationlatitude, destinationlongitude,
                                    currentDistance);

                            /** ---------Find the shortest distance----------*/
                            if (minDistance > currentDistance[0]) {
                                minDistance = currentDistance[0];
                                lastIndex = i;
                            }
                            mObjectWifi = new ObjectWifi();
                            // getString throws when a key is absent; the outer catch then abandons
                            // the rest of the array while markers already drawn stay on the map.
                            mObjectWifi.setWifiBSSID(wifiJSONObject.getString("BSSID"));
                            mObjectWifi.setWifiSSID(wifiJSONObject.getString("SSID"));
                            mObjectWifi.setWifiPassword(wifiJSONObject.getString("passkey"));
                            mObjectWifi.setLat(wifiJSONObject.getString("lattitue"));
                            mObjectWifi.setLng(wifiJSONObject.getString("longitue"));
                            listWifiOnServer.add(mObjectWifi);

                            if (lat != null && lng != null) {
                                try {
                                    LatLng mLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                                    canvasMarker(mLatLng, mObjectWifi);
                                } catch (Exception e) {
                                }

                            }
                        }

                        arlistDistance.toString();

                        if (data.length() > 0) {
                            // If every entry was skipped, lastIndex is still 0 and parsing entry 0
                            // again throws, so the outer catch logs it and the camera does not
                            // move.
                            JSONObject nearestwifiJSONObject = data.getJSONObject(lastIndex);
                            Double destinationlatitude = Double.parseDouble(nearestwifiJSONObject.getString("lattitue"));
                            Double destinationlongitude = Double.parseDouble(nearestwifiJSONObject.getString("longitue"));

                            cameraPosition = new CameraPosition(new LatLng(destinationlatitude, destinationlongitude), 16f, 30f, 45f);
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.don_t_have_any_open_wifi_at_here), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after every response, success, failure or exception alike, so the spinner shown
            // by the long press is always hidden.
            progressBarLoading.setVisibility(View.GONE);
        }
    };

    /**
     * The SSID becomes the marker title that the info-window listener matches; because the map
     * shows one info window at a time, the window of the last marker added stays open.
     */
    public void canvasMarker(LatLng mLatLng, ObjectWifi objWifi) {
        marker = googleMap.addMarker(new MarkerOptions().position(mLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_wifi))
                .title(objWifi.getWifiSSID()).snippet(getString(R.string.press_to_save_wifi)));
        marker.showInfoWindow();
    }

    /**
     * Returns metres, widened from the float Location.distanceBetween writes; from (0, 0) to
     * (0.001, 0) this gives about 110 m.
     */
    public double CalculationByDistance(double initialLat, double initialLong, double finalLat, double finalLong) {
        float[] currentDistance = new float[1];
        Location.distanceBetween(initialLat, initialLong, finalLat, finalLong, currentDistance);
        return currentDistance[0];
    }

}
