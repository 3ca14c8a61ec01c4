/*
 * Tracks the device position through Android's GPS and network providers, keeping the best recent
 * fix, its fields and a reverse-geocoded address. startLocation fills the fields from the best
 * cached fix, registers listeners for both providers on the main looper and starts a provider
 * checker that runs every 5 seconds. stopLocation cancels the timers and listeners and drops the
 * manager. Each incoming fix goes through InfraLocationListener, then getBetterLocation, then
 * setLocationInfo, which refreshes the getters, may re-run the geocoder and fires
 * onChangeLocation. A GPS fix stops the network listener and arms a watchdog that switches back to
 * network if no further GPS fix arrives. Nothing starts unless the static useGPS flag is true.
 */
package com.bradevo.inframeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.bradevo.inframeeting.intf.OnNotify;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class uInfraLocation {

    /**
     * The provider checker restarts a listener once this long (5 minutes) has passed since that
     * listener was last started or stopped without a fix.
     */
    private static final int PROVIDER_CHECK_TIME = 1000 * 60 * 5;         // 5분
    /**
     * Window used by getBetterLocation: a fix more than 2 minutes newer wins outright, and one
     * more than 2 minutes older loses outright.
     */
    private static final int BETWEEN_TIMES = 1000 * 60 * 2;             // 2분
    private static final float MIN_DISTANCE_GET_ADDRESS = 10.0f;        // 미터 미만 위치 이동은 주소 재검색 안함
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;     // 10 미터
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;      // 1분
    /**
     * These are static, so every instance shares them and each constructor call overwrites them
     * for all instances. Both are passed to requestLocationUpdates, and minUpdateTime also sets
     * the GPS watchdog delay.
     */
    private static long minDistanceChange;
    private static long minUpdateTime;

    /**
     * Master switch read by startLocation and by each run of the provider checker. While it is
     * false, startLocation returns null and the checker restarts nothing.
     */
    public static boolean useGPS = false;

    private Context mContext = null;

    private LocationManager locationManager = null;
    /**
     * Counts GPS and network fixes received by the listeners since the last startLocation; cached
     * fixes are not counted.
     */
    private long locationCount = 0;

    private Geocoder geocoder;
    /**
     * Last geocoded address and the fix it was looked up for. setLocationInfo measures new fixes
     * against addressLocation to decide whether to look up again.
     */
    private String address;
    private Location addressLocation;
    private double latitude;
    private double longitude;
    private String provider = "";
    private float accuracy = 0.0f;
    private double altitude;
    private float speed;
    private float bearing;

    // flag for GPS status
    private boolean isGPSEnabled = false;
    // flag for network status
    private boolean isNetworkEnabled = false;
    // flag for location availability
    private boolean isGetLocation = false;
    // gps 위치 수신 여부
    private boolean isGPSConnected = false;
    /**
     * Each flag is set true on the first fix from that provider and reset whenever its listener is
     * started or stopped. The provider checker reads these flags from its timer thread.
     */
    private boolean isNetworkConnected = false;

    /**
     * Time the matching listener was last started or stopped; the checker measures
     * PROVIDER_CHECK_TIME from here.
     */
    private long gpsDisconnectTime = 0;
    private long networkDisconnectTime = 0;

    /**
     * checkProvider runs the periodic provider check and gpsTimer is the one-shot watchdog that
     * falls back from GPS to network. Each is null when not scheduled.
     */
    private Timer checkProvider = null;
    private Timer gpsTimer = null;

    /**
     * Best fix chosen by getBetterLocation from listener fixes only; null until the first one
     * arrives.
     */
    private Location currentLocation;


    /**
     * Sets the shared update thresholds for requestLocationUpdates: minDistance in metres and
     * minUpdate in milliseconds.
     */
    public uInfraLocation(Context context,long minDistance, long minUpdate) {
        mContext = context;
        minDistanceChange = minDistance;
        minUpdateTime = minUpdate;
    }
    public uInfraLocation(Context context) {
        this(context,MIN_DISTANCE_CHANGE_FOR_UPDATES, MIN_TIME_BW_UPDATES);
    }

    public boolean changeBestProvider() {
        boolean xResult = false;
        if(locationManager == null) return false;

        return xResult;
    }

    /**
     * Asks every provider, enabled or not, for its cached fix and folds the results through
     * getBetterLocation. Returns null when there is no manager.
     */
    private Location getLastKnownLocation() {
        Location oResult = null;
        if(locationManager == null) return oResult;

        List<String> providers = locationManager.getAllProviders();
        for (String xProviderName : providers) {
            Location l = locationManager.getLastKnownLocation(xProviderName);
            oResult = getBetterLocation(l, oResult);
        }
        return oResult;
    }

    /**
     * Returns currentLocation, which only listener callbacks set, so a fresh instance returns null
     * even when a cached fix was found; that fix only fills the getters and the address. Any
     * exception is printed and swallowed. A repeated call reuses the existing listeners and
     * checker, because each start method returns early when its listener or timer already exists.
     */
    public Location startLocation() {
        Location oResult = null;
        if(!useGPS) return oResult;

        try {
            // Get the location manager
            locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
            geocoder = new Geocoder(mContext, Locale.getDefault());
            locationCount = 0;

            // Get the best last known location of all providers
            Location lastLocation = getLastKnownLocation();
            if(lastLocation != null) {
                setLocationInfo(lastLocation);
            }

            // getting GPS status
            startGPSListener();

            // getting network status
            startNetworkListener();

            // Reports only whether a provider was enabled at start, not whether a fix has arrived.
            if (!isGPSEnabled && !isNetworkEnabled) {
                isGetLocation = false;
            } else {
                isGetLocation = true;
            }

            // 공급자 정기적 점검
            startCheckProvider(5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        oResult = currentLocation;
        return oResult;
    }

    // 위치 정보 수신 중지
    public synchronized void stopLocation() {
        // The checker is cancelled first so it cannot restart a listener, and the watchdog is
        // cancelled next. The listeners are removed while locationManager is still set, because
        // each stop method returns early once it is null.
        stopCheckProvider();
        checkGPS(-1);

        stopGPSListener();
        stopNetworkListener();
        locationManager = null;
        geocoder = null;
    }


    @Override
    public String toString() {
        if(currentLocation == null) return "";
        else return currentLocation.toString();
    }

    /**
     * gpsListener and networkListener are separate instances, so lastStatus is tracked per
     * provider.
     */
    private class InfraLocationListener implements LocationListener {
        /**
         * Holds the last status seen, so a repeated status produces no message.
         */
        private int lastStatus = -1;

        public void onLocationChanged(Location location)
        {
            // Update application based on new location.
            if(location != null) {
                // gps 위치 받은 경우 네트워크 위치는 받지 않음
                // 해당 프로바이더 활성 상태이면 수집회수 증가
                if(location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                    // A GPS fix stops network updates and restarts the watchdog. GPS therefore
                    // stays in use as long as its fixes arrive within twice minUpdateTime, which
                    // is 2 minutes with the defaults.
                    isGPSConnected = true;
                    locationCount++;
                    stopNetworkListener();
                    checkGPS(minUpdateTime*2);
                }
                else if(location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                    isNetworkConnected = true;
                    locationCount++;
                }

                // getBetterLocation may keep the previous fix; setLocationInfo still runs with
                // that fix and fires onChangeLocation.
                currentLocation = getBetterLocation(location, currentLocation);
                if(currentLocation != null) {
                    setLocationInfo(currentLocation);
                }
            }
        }

        /**
         * Only forwards a text message through onMessage; no listener is stopped or restarted
         * here.
         */
        public void onProviderDisabled(String provider) {
            String cMsg;
            cMsg = provider + " is Disabled";

            if(onMessage != null) onMessage.onNotify(cMsg);
        }

        public void onProviderEnabled(String provider) {
            String cMsg;
            cMsg = provider + " is Enabled";
            if(onMessage != null) onMessage.onNotify(cMsg);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            String cMsg = "";
            // TEMPORARILY_UNAVAILABLE is stored in lastStatus but leaves cMsg empty, so nothing is
            // sent for it. Status codes outside the three cases also send nothing.
            if(lastStatus != status) {
                lastStatus = status;
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                        cMsg = provider + " Out Of Service";
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        // 일시적 접속 해제
                        cMsg = "";
                        break;
                    case LocationProvider.AVAILABLE:
                        cMsg = provider + " Available";
                        break;
                }
            }

            if(!cMsg.isEmpty() && onMessage != null) onMessage.onNotify(cMsg);
        }

    }

    // 위치 공급자 점검 시작
    private void startCheckProvider(long aDelay) {
        // 이미 실행중이면 바로 리턴
        if(locationManager == null || checkProvider != null) return;

        // 공급자 점검 스케쥴러 실행
        checkProvider = new Timer();
        checkProvider.scheduleAtFixedRate(new TimerTask() {
            // Per-task copies of the shared connected flags, updated on each run.
            private boolean connectGPS = false;
            private boolean connectNetwork = false;
            public void run() {
                if(useGPS) {
                    if(connectGPS != isGPSConnected) {
                        connectGPS = isGPSConnected;
                        if(connectGPS) {
                        }
                    }
                    if(connectNetwork != isNetworkConnected) {
                        connectNetwork = isNetworkConnected;
                        if(connectNetwork) {
                        }
                    }

                    // Runs only while no GPS fix has been seen. Each start call does nothing if
                    // its listener still exists, so this only revives listeners that the watchdog
                    // or a GPS fix removed. For example, a GPS listener stopped by the watchdog at
                    // time T is restarted by the first check at or after T+5 minutes. The network
                    // restart sits inside this branch, so once GPS is connected the network
                    // listener stays stopped.
                    if(!connectGPS) {
                        // 300초 이상 연결 안된 경우 프로바이더 재설정
                        if(System.currentTimeMillis() - gpsDisconnectTime >= PROVIDER_CHECK_TIME) {
                            startGPSListener();
                        }
                        // 300초 이상 연결 안된 경우 프로바이더 재설정
                        if(!connectNetwork && (System.currentTimeMillis() - networkDisconnectTime >= PROVIDER_CHECK_TIME)) {
                            startNetworkListener();
                        }
                    }
                }
            }
        }, aDelay, aDelay);
    }

    private void stopCheckProvider() {
        if(checkProvider != null) {
            checkProvider.cancel();
            checkProvider = null;
        }
    }

    /**
     * Cancels any pending watchdog, then schedules a one-shot switch from GPS back to network
     * after aDelay milliseconds when aDelay is positive; zero or a negative value only cancels.
     * Each call restarts the countdown: with the default 60 s interval, a GPS fix every 60 s keeps
     * pushing the 120 s deadline further out.
     */
    private synchronized void checkGPS(long aDelay)
    {
        if(gpsTimer != null) {
            gpsTimer.cancel();
            gpsTimer = null;
        }

        if(aDelay > 0) {
            gpsTimer = new Timer();
            gpsTimer.schedule(new TimerTask() {
                public void run() {
                    // Network is started before GPS is stopped, so no moment passes without a
                    // registered listener.
                    startNetworkListener();
                    stopGPSListener();
                }
            }, aDelay);
        }
    }

    private synchronized void startNetworkListener() {
        if(locationManager == null) return;

        // Rechecked on every call, so a provider switched on in settings is picked up by a later
        // call.
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if(isNetworkEnabled) {
            // Only one listener is kept per provider. The connected flag and the disconnect clock
            // reset only when a new listener is registered.
            if(networkListener == null) {
                isNetworkConnected = false;
                networkDisconnectTime = System.currentTimeMillis();
                networkListener = new InfraLocationListener();
                // 네트워크 공급자로 부터 위치 정보 요청
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minUpdateTime, minDistanceChange, networkListener, Looper.getMainLooper());
            }
        }
    }

    private InfraLocationListener networkListener;
    private synchronized void stopNetworkListener() {
        if(locationManager == null) return;

        if(networkListener != null) {
            locationManager.removeUpdates(networkListener);
            networkListener = null;
            isNetworkConnected = false;
            networkDisconnectTime = System.currentTimeMillis();
        }
    }

    private InfraLocationListener gpsListener;
    private synchronized void startGPSListener() {
        if (locationManager == null) return;

        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled) {
            if (gpsListener == null) {
                isGPSConnected = false;
                gpsDisconnectTime = System.currentTimeMillis();
                gpsListener = new InfraLocationListener();
                //gps 프로바이더로 부터 위치 정보 요청
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minUpdateTime, minDistanceChange, gpsListener, Looper.getMainLooper());
                // Arms the watchdog at once, so a GPS listener that gets no fix within twice
                // minUpdateTime is replaced by the network listener.
                checkGPS(minUpdateTime * 2);
            }
        }
    }

    private synchronized void stopGPSListener()
    {
        if(locationManager == null) return;

        // Cancels the watchdog even when no GPS listener exists.
        checkGPS(-1);
        if(gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
            gpsListener = null;
            isGPSConnected = false;
            gpsDisconnectTime = System.currentTimeMillis();
        }
    }

    /**
     * Copies the fix into the getter fields and re-geocodes when there is no address yet or the
     * fix is at least 10 m from the last geocoded point; a fix 3 m away keeps the old address.
     * Then it notifies onChangeLocation with the provider name. The geocoder call blocks on the
     * calling thread, which is the main looper for listener fixes.
     */
    private void setLocationInfo(Location location) {
        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            altitude = location.getAltitude();
            speed = location.getSpeed();
            bearing = location.getBearing();
            provider = location.getProvider();
            accuracy = location.getAccuracy();

            if(address == null || address.isEmpty() || addressLocation == null || addressLocation.distanceTo(location) >= MIN_DISTANCE_GET_ADDRESS) getNewAddress(location);
            if(onChangeLocation != null) onChangeLocation.onNotify(provider);
        }
    }

    /**
     * Stores inLocation as addressLocation before the lookup, so a failed lookup still moves the
     * reference point and sets address to an empty string. The empty address then forces a new
     * lookup on the next fix.
     */
    public String getNewAddress(Location inLocation) {
        String oResult = "";
        if(inLocation == null) return oResult;

        addressLocation = inLocation;
        address = getAddress(addressLocation.getLatitude(), addressLocation.getLongitude());
        oResult = address;
        return oResult;
    }

    /**
     * Uses currentLocation, so it returns an empty string before the first listener fix.
     */
    public String getNewAddress() {
        return getNewAddress(currentLocation);
    }

    /**
     * Returns an empty string when there is no geocoder (before startLocation or after
     * stopLocation), when the lookup throws, or when it finds nothing. Otherwise it prefers the
     * first address line. When that line is missing, it joins the non-null country, postal code,
     * locality, thoroughfare and feature name with spaces.
     */
    private String getAddress(double aLatitude, double aLongitude) {
        String oResult = "";
        if(geocoder == null) return oResult;

        List<Address> listAddress = null;
        try {
            listAddress = geocoder.getFromLocation(aLatitude, aLongitude, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(listAddress == null) return oResult;
        if(listAddress.size() > 0) {
            Address oAddress = listAddress.get(0);
            oResult = null;
            int maxIndex = oAddress.getMaxAddressLineIndex();
            // getMaxAddressLineIndex is -1 when the address has no lines, which leaves oResult
            // null so the fallback below builds the text.
            if(maxIndex >= 0) oResult = oAddress.getAddressLine(0);

            String cMessage = "";
            if(oResult == null) {
                cMessage += (oAddress.getCountryName() == null ? "" : oAddress.getCountryName() + " ");
                cMessage += (oAddress.getPostalCode() == null ? "" : oAddress.getPostalCode() + " ");
                cMessage += (oAddress.getLocality() == null ? "" : oAddress.getLocality() + " ");
                cMessage += (oAddress.getThoroughfare() == null ? "" : oAddress.getThoroughfare() + " ");
                cMessage += (oAddress.getFeatureName() == null ? "" : oAddress.getFeatureName());
                oResult = cMessage;
            }
        }
        return oResult;
    }

    /**
     * Function to get latitude
     * */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Function to get longitude
     * */
    public double getLongitude() {
        return longitude;
    }

    /**
     * These getters reflect the last fix passed to setLocationInfo, which may be a cached fix
     * rather than currentLocation.
     */
    public String getProvider() {return provider;}

    public float getAccuracy() {return accuracy;}

    public double getAltitude() {return altitude;}

    public float getSpeed() {return speed;}

    public float getBearing() {return bearing;}

    /**
     * Function to get current Location
     * */
    public Location getCurrentLocation() {
        return currentLocation;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Reports the provider of the last applied fix, not which listener is currently registered.
     */
    public boolean isGPS() {
        return provider != null && provider.equals(LocationManager.GPS_PROVIDER);
    }

    public boolean isNetwork() {
        return provider != null && provider.equals(LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGetLocation() {
        return isGetLocation;
    }

    public long getLocationCount() {
        return locationCount;
    }
    /**
     * Function to show settings alert dialog
     * On pressing Settings button will launch Settings Options
     * */
    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.gps_setting);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.goto_gps_setting);

        // On pressing Settings button
        alertDialog.setPositiveButton(R.string.default_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton(R.string.default_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /** Returns the better of two Location readings
     * @param newLoc  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected Location getBetterLocation(Location newLoc, Location currentBestLocation) {
        Location oResult;

        if(currentBestLocation == null || newLoc == null) return newLoc;

        // Check whether the new location fix is newer or older
        long timeDelta = newLoc.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > BETWEEN_TIMES;
        boolean isSignificantlyOlder = timeDelta < -BETWEEN_TIMES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return newLoc;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return currentBestLocation;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLoc.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLoc.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            oResult = newLoc;
        } else if (isNewer && !isLessAccurate) {
            oResult = newLoc;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            oResult = newLoc;
        } else {
            oResult = currentBestLocation;
        }

        return oResult;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Callbacks set by the caller. onMessage receives provider enabled, disabled and status text;
     * onChangeLocation receives the provider name after each applied fix. Both run on the main
     * looper for listener events, and on the startLocation caller's thread for the cached fix.
     */
    public OnNotify onMessage = null;
    public OnNotify onChangeLocation = null;
}
