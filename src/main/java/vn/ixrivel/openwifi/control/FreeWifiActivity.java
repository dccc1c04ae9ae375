/*
 * Shows wifi networks returned by a server next to saved networks read from a local store, plus a
 * mm:ss countdown read from shared ConstCommon counters. On create it starts a looper thread that
 * subscribes to location updates, sends one request with empty coordinates, and starts a polling
 * thread that sends a second request with coordinates once a fix arrives; each reply reaches
 * mhandler, which parses the JSON and rebuilds the list. A one-second ticker thread refreshes the
 * countdown on the UI thread. onStop reads the static checkDisconnectWifi flag and isClickAds to
 * decide whether leaving reports ad time only, or reports, resets the service state and may end
 * the app.
 */
package vn.ixrivel.openwifi.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.common.ConstCommon;
import vn.ixrivel.openwifi.common.UtilsCommon;
import vn.ixrivel.openwifi.common.network_service.utils.NetworkUtil;
import vn.ixrivel.openwifi.model.adapter.AdapterWifi;
import vn.ixrivel.openwifi.model.adapter.AdapterWifiSave;
import vn.ixrivel.openwifi.model.delegate.ServerDelegate;
import vn.ixrivel.openwifi.model.entity.EntityWifi;
import vn.ixrivel.openwifi.model.object.ObjectWifi;

/**
 * Activity Free WIFI from server
 * Use: + ListView
 *      + Adapter
 *      + ServerDelegate
 */
public class FreeWifiActivity extends Activity implements android.view.View.OnClickListener {

    AdapterWifi adapter;
    AdapterWifiSave adapterWifiSave;
    ListView listView;
    ListView listViewSave;
    ArrayList<ObjectWifi> listWifi;
    /**
     * Filled by mhandler from each server reply and then passed through
     * UtilsCommon.getListWifiObject into listWifi for display.
     */
    ArrayList<ObjectWifi> listWifiOnServer;
    ArrayList<ObjectWifi> listWifiSave;

    ObjectWifi mObjectWifi;

    ViewFlipper vf;
    Context mContext;
    EntityWifi mEntityWifi;


    /**
     * Static, so it outlives this instance; it is set false just before this screen is left on
     * purpose (browser launch, back press) so the next onStop skips all time reporting, and that
     * onStop sets it back to true.
     */
    public static boolean checkDisconnectWifi = true;  // true => disconnect
    ProgressBar progressBarLoading;

    // Set tvTimeDown
    private TextView mTextDown;
    /**
     * Set by onAdOpened; onStop reads and clears it to pick the ad-click branch.
     */
    boolean isClickAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_free_wifi);
        addViewAds();
        // initDB must precede initView, because setViewWifiSave reads mEntityWifi, which initDB
        // creates.
        initDB();
        initView();

        // First request is sent with empty latitude and longitude; loadWifiFromServer sends the
        // location's once a fix arrives.
        ServerDelegate.getWifi(mhandler, "", "");
        loadWifiFromServer();

        // Started after initView because setTextDown writes to mTextDown, which initView looks up.
        mThread.start();
        mTextDown.setTypeface(UtilsCommon.getFontCustom(this));
    }

    /**
     * Loops until interrupted; if the interrupt lands outside the sleep, the flag stays set and
     * the next sleep throws at once, so onDestroy still ends it within a tick.
     */
    Thread mThread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (true) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setTextDown();
                    }
                });

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // onDestroy interrupts the thread to end it
                    return;
                }
            }
        }
    });

    /**
     * Pads each counter below 10 with a leading zero: 5 minutes and 7 seconds give "05:07", 12 and
     * 30 give "12:30"; when the service is not running the text is cleared to empty.
     */
    void setTextDown() {
        String strMinuter = "";
        String strSecond = "";
        String strTime = "";
        if (ConstCommon.isServiceRunning) {
            if (ConstCommon.minuterService > 9) {
                strMinuter += ConstCommon.minuterService;
            } else {
                strMinuter += "0" + ConstCommon.minuterService;
            }
            if (ConstCommon.secondService > 9) {
                strSecond += ConstCommon.secondService;
            } else {
                strSecond += "0" + ConstCommon.secondService;
            }
            strTime = strMinuter + ":" + strSecond;
        }

        mTextDown.setText(strTime);
    }

    /**
     * Wait for the current location,
     * then request wifi from server by location (Lat, Lon)
     */
    void loadWifiFromServer() {
        // If a fix already exists when this thread starts, the loop body never runs and no located
        // request is sent; an interrupted sleep does not decrement timeout, so that pass is not
        // counted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 2 seconds, timeout times at most. Once a location arrives, the request
                // is posted to the UI thread and the loop ends.
                while (currentLocation == null && timeout > 0) {
                    try {
                        Thread.sleep(2000);
                        timeout--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (currentLocation != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Coordinates become strings by concatenation, e.g. a latitude of
                                // 10.5 is sent as "10.5".
                                ServerDelegate.getWifi(mhandler, currentLocation.getLatitude() + "", currentLocation.getLongitude() + "");
                            }
                        });
                    }
                }
            }
        }).start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.free_wifi_go:
                if (NetworkUtil.checkNetWork(getApplicationContext())) {
                    // The browser covering this screen triggers onStop, which then only resets
                    // this flag instead of reporting time and possibly ending the app.
                    checkDisconnectWifi = false;
                    Intent intent = new Intent(mContext, ChromeBrowserActivity.class);
                    intent.putExtra(ConstCommon.KEY_LINK_POLICY, getString(R.string.link_policy));
                    mContext.startActivity(intent);
                    overridePendingTransition(R.drawable.activity_transaction_trans_left_in, R.drawable.activity_transaction_trans_left_out);
                } else {
                    Toast.makeText(this, getString(R.string.not_connect_internet), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * Created while the activity is constructed on the main thread, so every reply is handled on
     * the main thread and may touch views directly.
     */
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared first so each reply replaces the earlier list instead of appending; a reply
            // with nonzero arg1 leaves it empty, and setView still shows that empty list.
            listWifiOnServer.clear();

            if (msg.arg1 == 0) {

                try {
                    JSONObject dataJSONObject = (JSONObject) msg.obj;
                    // getJSONArray throws when "data" is missing, which the catch below absorbs.
                    JSONArray data = dataJSONObject.getJSONArray("data");
                    if (data != null && data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            mObjectWifi = new ObjectWifi();
                            // Key names must match the server's JSON exactly as written, including
                            // their spelling.
                            mObjectWifi.setWifiBSSID(jsonObject.getString("BSSID"));
                            mObjectWifi.setWifiSSID(jsonObject.getString("SSID"));
                            mObjectWifi.setWifiPassword(jsonObject.getString("passkey"));
                            mObjectWifi.setLat(jsonObject.getString("lattitue"));
                            mObjectWifi.setLng(jsonObject.getString("longitue"));
                            listWifiOnServer.add(mObjectWifi);
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure ends the loop; entries added before it stay in the list
                    // and are still shown.
                    e.getMessage();
                }


            }

            // Runs for every reply, success or not, so the spinner is hidden after the first
            // reply.
            setView();
        }
    };

    /**
     * Passed only by the non-ad branch of onStop; the ad branch and the click report pass null and
     * ignore replies.
     */
    Handler killAppHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0) {
                UtilsCommon.killApp(getApplicationContext());
            }
        }
    };


    @Override
    protected void onStop() {
        if (checkDisconnectWifi == false) {
            checkDisconnectWifi = true;
        } else {
            if (isClickAds == true) {
                isClickAds = false;
                if (ConstCommon.isServiceRunning == true) {
                    if (ConstCommon.isFirst == true) {
                        // Seconds used = minutes allowed minus what remains, e.g. minuterFirst 10
                        // with 3:20 left gives 600 - 200 = 400; in this branch the later case
                        // replaces the total, while the non-ad branch adds to it.
                        ConstCommon.totalSecondService = ConstCommon.minuterFirst * 60 - (ConstCommon.minuterService * 60 + ConstCommon.secondService);
                        ConstCommon.isFirst = false;
                    } else {
                        ConstCommon.totalSecondService = ConstCommon.minuterWait * 60 - (ConstCommon.minuterService * 60 + ConstCommon.secondService);
                    }

                    // After an ad click the countdown restarts from minuterWait and the app keeps
                    // running.
                    ConstCommon.minuterService = ConstCommon.minuterWait;
                    ConstCommon.secondService = 0;
                    ServerDelegate.updateTotalTimeShowAd(null, UtilsCommon.getStringSetting(getBaseContext(), ConstCommon.KEY_WIFI_STORE),
                            String.valueOf(ConstCommon.totalSecondService));
                }
            } else {
                if (ConstCommon.isServiceRunning == true) {
                    if (ConstCommon.isFirst == true) {
                        ConstCommon.totalSecondService = ConstCommon.minuterFirst * 60 - (ConstCommon.minuterService * 60 + ConstCommon.secondService);
                        ConstCommon.isFirst = false;
                    } else {
                        ConstCommon.totalSecondService += ConstCommon.minuterWait * 60 - (ConstCommon.minuterService * 60 + ConstCommon.secondService);
                    }
                    // Without an ad click the countdown is reset to minuterFirst before the
                    // session state is cleared below.
                    ConstCommon.minuterService = ConstCommon.minuterFirst;
                    ConstCommon.secondService = 0;
                }
                // Reports the total whether or not the service was running, then clears the total,
                // the running flag and the stored wifi key. killAppHandler ends the app when the
                // reply's arg1 is 0.
                ServerDelegate.updateTotalTimeShowAd(killAppHandler,
                        UtilsCommon.getStringSetting(getBaseContext(), ConstCommon.KEY_WIFI_STORE),
                        String.valueOf(ConstCommon.totalSecondService));
                // Safe to zero here because String.valueOf already captured the value for the
                // request above.
                ConstCommon.totalSecondService = 0;
                ConstCommon.isServiceRunning = false;
                UtilsCommon.setStringSetting(getBaseContext(),
                        ConstCommon.KEY_WIFI_STORE, "");
                Log.i("Service1", "Kill");
            }
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the onStop that follows skips reporting; activityFinish
        // then applies the right-slide transition.
        checkDisconnectWifi = false;
        activityFinish();
    }

    private AdView mAdView;

    @Override
    protected void onPause() {
        // The ad view is paused and resumed in step with the activity.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        // Ends the ticker thread through its InterruptedException return.
        mThread.interrupt();
        // Ends the location updates and the location thread's looper
        if (locListener != null) {
            locManager.removeUpdates(locListener);
            locLooper.quit();
        }
        super.onDestroy();
    }

    void addViewAds() {
        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Recorded so onStop takes the ad branch; the click is reported with the stored
                // wifi key and a null handler, so no reply is handled.
                isClickAds = true;
                ServerDelegate.updateTotalTimeClickAd(null,
                        UtilsCommon.getStringSetting(getBaseContext(), ConstCommon.KEY_WIFI_STORE));
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }

    void initDB() {
        // Must be set before getCurrentLocation, because the location thread reads mContext.
        mContext = this;
        mEntityWifi = new EntityWifi(mContext);
        listWifi = new ArrayList<ObjectWifi>();
        listWifiOnServer = new ArrayList<ObjectWifi>();
        listWifiSave = new ArrayList<ObjectWifi>();
        // Resets the static flag, which may still hold a value left by an earlier instance.
        checkDisconnectWifi = true;

        getCurrentLocation(mContext);
    }

    void initView() {
        vf = (ViewFlipper) findViewById(R.id.vf);
        vf.setDisplayedChild(1);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        // The spinner shows and the server list stays hidden until setView runs on the first
        // reply.
        progressBarLoading.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        listView.setVisibility(View.INVISIBLE);
        setViewWifiSave();

        findViewById(R.id.free_wifi_go).setOnClickListener(this);
        mTextDown = (TextView) findViewById(R.id.chrome_text_time_down);
    }

    void setViewWifiSave() {
        listViewSave = (ListView) findViewById(R.id.listViewWifiSave);
        // Read from the local store and passed through UtilsCommon.getListWifiSave once at create;
        // it is not refreshed when server replies arrive.
        listWifiSave = mEntityWifi.getListWifiSaveAll();
        listWifiSave = UtilsCommon.getListWifiSave(mContext, listWifiSave);
        adapterWifiSave = new AdapterWifiSave(mContext, listWifiSave);
        listViewSave.setAdapter(adapterWifiSave);
    }

    void setView() {
        listView.setVisibility(View.VISIBLE);
        progressBarLoading.setVisibility(View.INVISIBLE);
        listWifi = UtilsCommon.getListWifiObject(mContext, listWifiOnServer);
        // A new adapter is built for each reply rather than updating the old one.
        adapter = new AdapterWifi(this, listWifi);
        listView.setAdapter(adapter);
    }

    void activityFinish() {
        this.finish();
        overridePendingTransition(R.drawable.activity_transaction_trans_right_in, R.drawable.activity_transaction_trans_right_out);
    }

    private volatile Location currentLocation;
    private Looper locLooper;
    private LocationManager locManager;
    private LocationListener locListener;
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    /**
     * Counts 2-second polls, so 30 allows about 60 seconds for a fix; it is only ever decremented.
     */
    int timeout = 30;

    /**
     * @param context set OnLocationChanged => Location currentLocation
     */
    private void getCurrentLocation(Context context) {
        threadGetCurrentLocation.start();
    }

    Thread threadGetCurrentLocation = new Thread(new Runnable() {

        @Override
        public void run() {
            // requestLocationUpdates without a looper argument delivers callbacks on the calling
            // thread's looper and throws if there is none, so this thread prepares one.
            Looper.prepare();
            locLooper = Looper.myLooper();

            // A zero distance means updates arrive every half second even when the device has not
            // moved.
            long minTime = 500;  //0.5s
            float minDistance = 0;

            locManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            locListener = new MyLocationListener();
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // prefer the network provider, fall back to GPS
            if (network_enabled) {
                locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locListener);
            } else if (gps_enabled) {
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locListener);
            }

            // Blocks until onDestroy quits the looper, so location callbacks keep arriving.
            Looper.loop();
        }
    });

    class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Runs on the location thread; the field is volatile so the polling thread sees
                // the new fix, and a null never clears a known one.
                currentLocation = location;
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
