/*
 * Shows the Wi-Fi networks that UtilsCommon.getAllListWifiObject returns, overlaid with server
 * data for the device's location, and lets the user send a password and email for the selected
 * one. A location thread fills currentLocation. A polling thread waits for it and requests
 * getWifi, whose reply getWifiHandler parses before setViewSpinner merges it into the spinner
 * list. The update button validates the input and hands off to updateWifi, and mhandler handles
 * the reply. The static counters in ConstCommon are shared: a countdown thread displays them and
 * onStop turns them into elapsed seconds that it reports to the server.
 */
package vn.ixrivel.openwifi.control;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.ixrivel.openwifi.R;
import vn.ixrivel.openwifi.common.ConstCommon;
import vn.ixrivel.openwifi.common.UtilsCommon;
import vn.ixrivel.openwifi.model.adapter.AdapterSpinner;
import vn.ixrivel.openwifi.model.delegate.ServerDelegate;
import vn.ixrivel.openwifi.model.object.ObjectFacebook;
import vn.ixrivel.openwifi.model.object.ObjectWifi;

public class OpenWifiActivity extends Activity implements OnClickListener {

    private AdView mAdView;
    private LocationManager locManager;
    private LocationListener locListener;
    /**
     * Written on the location thread and read by the polling thread and the UI thread, so it is
     * volatile to make each new fix visible across threads.
     */
    private volatile Location currentLocation;
    private Looper locLooper;
    /**
     * Both provider flags are written on the location thread when it starts and are only used
     * there to choose a provider.
     */
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    Button btnUpdate;
    ImageView imgGoogleMap;
    AdapterSpinner adapterSpinner;
    ObjectFacebook mObjectFacebook;
    ArrayList<ObjectWifi> listWifiObject;
    ArrayList<ObjectWifi> listWifiOnServer;
    ObjectWifi mObjectWifi;
    Dialog dialog;
    Context mContext;
    EditText edPasswordKey, edEmail;
    Spinner spinnerSSID;
    private TextView mTextDown, mTextLat, mTextLong, mTextTotalTime;
    /**
     * Cleared just before the screen is left on purpose (map, update, back), so the following
     * onStop only resets it to true and skips the time accounting and service shutdown.
     */
    boolean checkDisconnectWifi = true;
    /**
     * Set by onAdOpened, so the next accounting onStop takes the ad-click branch instead of
     * stopping the service.
     */
    boolean isClickAds;
    /**
     * Refreshes the countdown text once a second on the UI thread. It is started once, from
     * onCreate, and ends when onDestroy interrupts it.
     */
    Thread mThread = new Thread(new Runnable() {

        @Override
        public void run() {
            do {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setTextDown();
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            } while (true);
        }
    });

    /**
     * A Handler built with no Looper argument binds to the thread that creates it; these fields
     * are initialised while the activity is constructed, so their messages run on the UI thread.
     */
    Handler killAppHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only an arg1 of 0 in the updateTotalTimeShowAd reply kills the app; any other value
            // is ignored.
            if (msg.arg1 == 0) {
                UtilsCommon.killApp(getApplicationContext());
            }
        };
    };
    Handler getWifiHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared first, so a failed request or a bad reply leaves the server list empty and
            // the spinner shows local data only.
            listWifiOnServer.clear();
            if (msg.arg1 == 0) {
                try {

                    JSONObject dataJSONObject = (JSONObject) msg.obj;
                    JSONArray data = dataJSONObject.getJSONArray("data");

                    if (data != null && data.length() > 0) {

                        // An exception on any entry ends parsing silently, so the entries added
                        // before it are kept.
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject wifiJSONObject = data.getJSONObject(i);

                            // The shared mObjectWifi field serves as scratch here; after the loop
                            // it holds the last parsed entry until updateWifi reassigns it.
                            mObjectWifi = new ObjectWifi();
                            mObjectWifi.setWifiBSSID(wifiJSONObject
                                    .getString("BSSID"));
                            mObjectWifi.setWifiSSID(wifiJSONObject
                                    .getString("SSID"));
                            mObjectWifi.setWifiPassword(wifiJSONObject
                                    .getString("passkey"));
                            mObjectWifi.setLat(wifiJSONObject
                                    .getString("lattitue"));
                            mObjectWifi.setLng(wifiJSONObject
                                    .getString("longitue"));
                            mObjectWifi.setTotalTime(wifiJSONObject
                                    .getString("adshowtotaltime"));

                            listWifiOnServer.add(mObjectWifi);

                        }

                    }
                } catch (Exception e) {

                }
            }
            // Runs whether or not the reply parsed, so the spinner is always rebuilt from the
            // local list once the first getWifi reply arrives.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setViewSpinner();
                }
            });

        };
    };
    /**
     * Handles the setWifi reply. A data value of "1" means inserted, "0" means failed, and
     * anything else means updated. A failed request or an unreadable reply also shows update_failt
     * and dismisses the loading dialog.
     */
    Handler mhandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int arg1 = msg.arg1;
            try {
                if (arg1 == 0) {

                    JSONObject object = (JSONObject) msg.obj;

                    String status = object.getString("data");
                    if (status.equals("1")) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.insert_success), Toast.LENGTH_LONG)
                                .show();
                    } else if (status.equals("0")) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.update_failt), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.update_success), Toast.LENGTH_LONG)
                                .show();
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            } catch (Exception e) {
                // Sends a JSON-cast or parse failure to the same failure path as a request that
                // came back with a non-zero arg1.
                arg1 = 1;
            }
            if (arg1 != 0) {
                Toast.makeText(mContext, mContext.getString(R.string.update_failt), Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_open_wifi);
        // initView must run before mThread.start, because setTextDown writes to mTextDown, which
        // initView assigns.
        addViewAds();
        // initDB starts the location and server-load threads, which only report back later through
        // handlers and runOnUiThread.
        initDB();
        initView();
        mThread.start();
        mTextDown.setTypeface(UtilsCommon.getFontCustom(this));

    }

    /**
     * Formats the remaining service time as mm:ss with both parts zero-padded. For example, 5
     * minutes and 7 seconds gives "05:07" and 12 and 30 gives "12:30". When no service is running,
     * the text is cleared to an empty string.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgGoogleMap:
                checkDisconnectWifi = false;
                Intent intent = new Intent(mContext, MapWifiActivity.class);
                startActivity(intent);
                overridePendingTransition(
                        R.drawable.activity_transaction_trans_left_in,
                        R.drawable.activity_transaction_trans_left_out);
                break;

            case R.id.btnUpdate:
                // The flag is cleared before validation, so even a rejected tap makes the next
                // onStop skip the accounting.
                checkDisconnectWifi = false;
                // Checks run in this order: password not empty, email not empty, email valid. Only
                // when all three pass is a request sent.
                if (edPasswordKey.getText().toString().equals("")) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.password_wifi_not_null),
                            Toast.LENGTH_LONG).show();
                } else {

                    String strEmail = edEmail.getText().toString();
                    if (strEmail.length() > 0) {
                        if (UtilsCommon.isValidEmail(strEmail)) {
                            updateWifi(mhandler);
                        } else {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.email_invalid),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.email_not_null), Toast.LENGTH_LONG)
                                .show();
                    }

                }

                break;
        }
    }

    @Override
    protected void onStop() {

        // A deliberate navigation only re-arms the flag; the accounting below runs only when the
        // screen stops for some other reason.
        if (!checkDisconnectWifi) {
            checkDisconnectWifi = true;
        } else {

            if (isClickAds) {
                isClickAds = false;
                if (ConstCommon.isServiceRunning) {
                    if (ConstCommon.isFirst) {
                        // Elapsed seconds are the countdown's start length minus what is left.
                        // With minuterFirst 10 and 3:20 remaining, that is 600 − 200 = 400.
                        ConstCommon.totalSecondService = (ConstCommon.minuterFirst * 60)
                                - (ConstCommon.minuterService * 60 + ConstCommon.secondService);
                        ConstCommon.isFirst = false;
                    } else {
                        // On the ad-click path, a later round assigns the elapsed time of this
                        // round, while the no-click path below adds it to the running total.
                        ConstCommon.totalSecondService = (ConstCommon.minuterWait * 60)
                                - (ConstCommon.minuterService * 60 + ConstCommon.secondService);
                    }

                    // After an ad click, the countdown restarts at minuterWait and the service
                    // keeps running. The report is sent with a null handler, so its reply is not
                    // handled.
                    ConstCommon.minuterService = ConstCommon.minuterWait;
                    ConstCommon.secondService = 0;

                    ServerDelegate.updateTotalTimeShowAd(
                            null,
                            UtilsCommon.getStringSetting(getBaseContext(),
                                    ConstCommon.KEY_WIFI_STORE),
                            String.valueOf(ConstCommon.totalSecondService));
                }
            } else {

                if (ConstCommon.isServiceRunning) {
                    if (ConstCommon.isFirst) {
                        ConstCommon.totalSecondService = (ConstCommon.minuterFirst * 60)
                                - (ConstCommon.minuterService * 60 + ConstCommon.secondService);
                        ConstCommon.isFirst = false;
                    } else {
                        // Elapsed time for a later round counts from minuterWait. For example,
                        // minuterWait 5 with 1:00 left adds 300 − 60 = 240 seconds.
                        ConstCommon.totalSecondService += (ConstCommon.minuterWait * 60)
                                - (ConstCommon.minuterService * 60 + ConstCommon.secondService);
                    }

                    ConstCommon.minuterService = ConstCommon.minuterFirst;
                    ConstCommon.secondService = 0;

                }
                // killAppHandler gets the reply, so a reply with arg1 0 closes the app after the
                // final time has been reported.
                ServerDelegate.updateTotalTimeShowAd(
                        killAppHandler,
                        UtilsCommon.getStringSetting(getBaseContext(),
                                ConstCommon.KEY_WIFI_STORE),
                        String.valueOf(ConstCommon.totalSecondService));
                // Resets the total, stops the service flag and clears the stored network key, so
                // the next session starts from zero.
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
        // Cleared so that the onStop caused by leaving this way skips the time accounting.
        // activityFinish then applies the right-slide transition.
        checkDisconnectWifi = false;
        activityFinish();
    }

    @Override
    protected void onPause() {
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        // Interrupting makes the countdown thread's sleep throw, and its run method then returns.
        mThread.interrupt();
        // Ends the location updates and the location thread's looper
        if (locListener != null) {
            // locListener is assigned after locLooper and locManager on the location thread, so a
            // non-null listener means both are set.
            locManager.removeUpdates(locListener);
            locLooper.quit();
        }
        super.onDestroy();
    }

    void addViewAds() {
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The listener only acts when an ad is opened; loading an ad does nothing.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                isClickAds = true;
                // The click is reported for the network key stored in settings, with a null
                // handler, so the reply is ignored.
                ServerDelegate
                        .updateTotalTimeClickAd(
                                null,
                                UtilsCommon.getStringSetting(getBaseContext(),
                                        ConstCommon.KEY_WIFI_STORE));

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

        });
    }

    void initDB() {
        checkDisconnectWifi = true;
        // mContext must be set before getCurrentLocation, because the location thread reads it to
        // get the LocationManager.
        mContext = OpenWifiActivity.this;
        // Both lists are created before any thread or handler can touch them, since getWifiHandler
        // clears listWifiOnServer unconditionally.
        listWifiObject = new ArrayList<ObjectWifi>();
        listWifiOnServer = new ArrayList<ObjectWifi>();
        getCurrentLocation(mContext);

        Intent intent = getIntent();
        if (intent != null) {

            try {
                // getExtras returns null when the intent has no extras; the resulting exception is
                // swallowed and mObjectFacebook stays null.
                mObjectFacebook = (ObjectFacebook) intent.getExtras()
                        .getSerializable(ConstCommon.KEY_FACEBOOK);
            } catch (Exception e) {

            }

        }

        loadWifiFromServer();
    }

    /**
     * Polls every 2 s until the first fix arrives or the screen is destroyed. It then posts one
     * getWifi request to the UI thread, and the loop condition ends the thread.
     */
    void loadWifiFromServer() {
        Thread loadWifiFromServer = new Thread(new Runnable() {

            @Override
            public void run() {

                // Checking isDestroyed keeps the thread from polling forever when no location
                // provider is enabled.
                while (currentLocation == null && !isDestroyed()) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }

                    if (currentLocation != null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ServerDelegate
                                        .getWifi(
                                                getWifiHandler,
                                                String.valueOf(currentLocation
                                                        .getLatitude()),
                                                String.valueOf(currentLocation
                                                        .getLongitude()));
                            }
                        });

                    }
                }
            }
        });

        loadWifiFromServer.start();

    }

    /**
     * Overlays each local network with the server entry that has the same BSSID, copying email,
     * password, position and total time. When several server entries share a BSSID, the last one
     * wins. Local networks with no match keep their own values.
     */
    void setViewSpinner() {

        listWifiObject = UtilsCommon.getAllListWifiObject(mContext);

        for (int i = 0; i < listWifiObject.size(); i++) {
            ObjectWifi objWifi = listWifiObject.get(i);

            for (int j = 0; j < listWifiOnServer.size(); j++) {
                ObjectWifi objWifiServer = listWifiOnServer.get(j);
                if (objWifi.getWifiBSSID().equals(
                        objWifiServer.getWifiBSSID())) {
                    objWifi.setEmail(objWifiServer.getEmail());
                    objWifi.setWifiPassword(objWifiServer.getWifiPassword());
                    objWifi.setLat(objWifiServer.getLat());
                    objWifi.setLng(objWifiServer.getLng());
                    objWifi.setTotalTime(objWifiServer.getTotalTime());
                }

            }

        }

        // The server list is emptied after the merge, so a later call without a new reply leaves
        // local values untouched.
        listWifiOnServer.clear();
        // The adapter is rebuilt from the same list that onItemSelected indexes, which keeps
        // spinner positions and listWifiObject in step.
        adapterSpinner = new AdapterSpinner(mContext, listWifiObject);
        spinnerSSID.setAdapter(adapterSpinner);

    }

    void initView() {

        spinnerSSID = (Spinner) findViewById(R.id.spinnerSSID);
        spinnerSSID
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The position indexes listWifiObject directly; this is valid because
                        // setViewSpinner builds the adapter from that exact list.
                        final ObjectWifi obj = listWifiObject.get(position);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                edPasswordKey.setText(obj.getWifiPassword());
                                edEmail.setText(obj.getEmail());
                                mTextLat.setText(obj.getLat());
                                mTextLong.setText(obj.getLng());
                                mTextTotalTime.setText(obj.getTotalTime());
                            }
                        });

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        edPasswordKey = (EditText) findViewById(R.id.edPasswordKey);
        edPasswordKey.setTypeface(UtilsCommon.getFontCustom(mContext));

        edEmail = (EditText) findViewById(R.id.edEmail);
        edEmail.setTypeface(UtilsCommon.getFontCustom(mContext));
        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setTypeface(UtilsCommon.getFontCustom(mContext));
        btnUpdate.setOnClickListener(this);
        imgGoogleMap = (ImageView) findViewById(R.id.imgGoogleMap);
        imgGoogleMap.setOnClickListener(this);
        mTextDown = (TextView) findViewById(R.id.chrome_text_time_down);
        mTextLat = (TextView) findViewById(R.id.lat);
        mTextLong = (TextView) findViewById(R.id.lng);
        mTextTotalTime = (TextView) findViewById(R.id.edTotalTime);

    }

    void activityFinish() {
        finish();
        overridePendingTransition(
                R.drawable.activity_transaction_trans_right_in,
                R.drawable.activity_transaction_trans_right_out);
    }

    /**
     * Fills the selected network with the form's email and password, the Facebook profile when
     * there is one, and the current coordinates, then posts it via setWifi. The reply goes to the
     * given handler, which dismisses the loading dialog.
     */
    void updateWifi(Handler mhandler) {

        // A dialog that is already showing is reused rather than stacked, so one dismiss in the
        // reply handler closes it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(OpenWifiActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.show();
        }

        mObjectWifi = (ObjectWifi) spinnerSSID.getSelectedItem();
        // The spinner is empty until the first location's networks arrive: nothing to send yet
        if (mObjectWifi == null) {
            dialog.dismiss();
            Toast.makeText(mContext, mContext.getString(R.string.update_failt), Toast.LENGTH_LONG).show();
            return;
        }
        mObjectWifi.setEmail(edEmail.getText().toString());
        // mObjectFacebook is null when the intent carried no Facebook extra; the network is then
        // sent without a profile.
        if (mObjectFacebook != null) {
            mObjectWifi.setFacebookId(mObjectFacebook.getFacebookId());
            mObjectWifi.setFacebookName(mObjectFacebook.getName());
            mObjectWifi.setFacebookImg(mObjectFacebook.getSrcImage());
        }

        if (currentLocation != null) {
            mObjectWifi.setLat(String.valueOf(currentLocation.getLatitude()));
            mObjectWifi.setLng(String.valueOf(currentLocation.getLongitude()));
        } else {
            boolean isGetLocation = false;

            // Wait until the location thread delivers a fix
            while (!isGetLocation) {
                if (currentLocation != null) {
                    mObjectWifi.setLat(String.valueOf(currentLocation
                            .getLatitude()));
                    mObjectWifi.setLng(String.valueOf(currentLocation
                            .getLongitude()));
                    isGetLocation = true;
                    break;
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }

        }

        mObjectWifi.setWifiPassword(edPasswordKey.getText().toString());
        ServerDelegate.setWifi(mhandler, mObjectWifi);
    }

    private void getCurrentLocation(Context context) {

        threadGetCurrentLocation.start();

    }

    /**
     * Gives this thread its own Looper. requestLocationUpdates without a looper argument delivers
     * callbacks on the calling thread, so the thread keeps looping until onDestroy quits it.
     * Network is preferred over GPS. If neither provider is enabled, no updates are requested and
     * currentLocation stays null.
     */
    Thread threadGetCurrentLocation = new Thread(new Runnable() {

        @Override
        public void run() {
            Looper.prepare(); //For Preparing Message Pool for the child Thread
            locLooper = Looper.myLooper();
            // The update interval is in milliseconds and the distance in metres: at most every 500
            // ms and after 1 m of movement.
            long minTime = 500;
            float minDistance = 1;
            locManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);
            locListener = new MyLocationListener();
            gps_enabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Only one provider is registered, so fixes come from that provider alone for the life
            // of the screen.
            if (network_enabled)
                locManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, minTime,
                        minDistance, locListener);
            else if (gps_enabled)
                locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        minTime, minDistance, locListener);
            Looper.loop(); //Loop in the message queue

        }
    });

    class MyLocationListener implements LocationListener {
        /**
         * Null fixes are ignored, so currentLocation only ever moves from null to the latest real
         * fix and never returns to null.
         */
        public void onLocationChanged(Location location) {
            if (location != null) {
                currentLocation = location;

            }
        }

        /**
         * Disabling a provider changes nothing, so the last known fix stays in use.
         */
        public void onProviderDisabled(String provider) {

        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }

}
