/*
 * Wraps the system LocationManager for GPS fixes, and initialize has to run first. initialize
 * fetches the LocationManager; when neither location permission is granted and the context is an
 * Activity, it asks for both and keeps the listener in a static field. The activity routes the
 * permission answer to the static onRequestPermissionsResult, which calls that listener once and
 * then clears it. requestUpdates and getFastLocation use the GPS provider, and each fix is passed
 * on to the QuickLocationListener set through setLocationListener.
 */
package com.renvalor.commonobjects.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Process;

import com.renvalor.commoninterfaces.location.QuickLocationListener;

/**
 * Asks for the location permission when missing and reports GPS locations to a
 * QuickLocationListener.
 */
public class QuickLocationManager implements LocationListener {

    /**
     * Marks a permission answer as belonging to this class; onRequestPermissionsResult ignores
     * answers with any other code.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public interface AccessLocationPermissionListener {
        public void onAccessLocationPermissionGranted();
        public void onAccessLocationPermissionDenied();
    }

    // The activity receives the user's answer; it hands it on through onRequestPermissionsResult.
    private static AccessLocationPermissionListener pendingPermissionListener;

    private LocationManager locationManager;
    private QuickLocationListener quickLocationListener;

    public void initialize(Context context, AccessLocationPermissionListener accessLocationPermissionListener) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A context that is not an Activity cannot show the request, so in that case no request is
        // made and the listener is never called.
        if (!hasPermissions(context) && context instanceof Activity) {
            pendingPermissionListener = accessLocationPermissionListener;
            ((Activity) context).requestPermissions(LOCATION_PERMISSIONS, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE || pendingPermissionListener == null) {
            return;
        }

        // The listener is cleared before the call, so each request is answered only once, even if
        // the listener starts another request.
        AccessLocationPermissionListener listener = pendingPermissionListener;
        pendingPermissionListener = null;
        // An empty grantResults, as after a cancelled request, counts as denied. Only the first
        // entry, fine location, is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.onAccessLocationPermissionGranted();
        } else {
            listener.onAccessLocationPermissionDenied();
        }
    }

    public boolean hasPermissions(Context context) {
        for (String permission : LOCATION_PERMISSIONS) {
            // Either permission alone is enough to return true.
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts (true) or stops (false) the GPS updates that reach the listener.
     */
    @SuppressWarnings("MissingPermission")
    public void requestUpdates(boolean enable) {
        if (enable) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } else {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * The last known GPS location, or null when none is known yet.
     */
    @SuppressWarnings("MissingPermission")
    public Location getFastLocation() {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void setLocationListener(QuickLocationListener quickLocationListener) {
        this.quickLocationListener = quickLocationListener;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (quickLocationListener != null) {
            quickLocationListener.onLocationChanged(location);
        }
    }
}
