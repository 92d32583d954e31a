// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A location client with no positioning of its own: it reports the location fed to it through
 * {@link #setFedLocation} (tests) or the system property {@link #FED_LOCATION_PROPERTY}
 * ("lat,lng[,city[,district[,addrStr]]]", runs). With nothing fed it reports locType
 * {@link BDLocation#TypeCriteriaException}. start() and requestLocation() each deliver one result
 * to the registered listeners through the main looper while the client is started; stop() drops
 * a result not yet delivered.
 */
public final class LocationClient {

    public static final String FED_LOCATION_PROPERTY = "baidu.location.fed";

    private static volatile BDLocation fedLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(new BDLocation(location));
            }
        }
    };

    public LocationClient(Context context) {
        // no positioning service to bind to
    }

    /** The location every client reports from now on; null to feed nothing. */
    public static void setFedLocation(BDLocation location) {
        fedLocation = location;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        started = true;
        post();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    /** Asks for one result; 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        post();
        return 0;
    }

    private void post() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    private static BDLocation currentLocation() {
        BDLocation fed = fedLocation;
        if (fed != null) {
            return fed;
        }
        BDLocation location = new BDLocation();
        String property = System.getProperty(FED_LOCATION_PROPERTY, "");
        String[] parts = property.split(",");
        try {
            if (parts.length >= 2) {
                location.setLatitude(Double.parseDouble(parts[0].trim()));
                location.setLongitude(Double.parseDouble(parts[1].trim()));
                location.setCity(parts.length > 2 ? parts[2].trim() : "");
                location.setDistrict(parts.length > 3 ? parts[3].trim() : "");
                location.setAddrStr(parts.length > 4 ? parts[4].trim() : "");
                location.setLocType(BDLocation.TypeNetWorkLocation);
            }
        } catch (NumberFormatException e) {
            location.setLocType(BDLocation.TypeCriteriaException);
        }
        return location;
    }
}
