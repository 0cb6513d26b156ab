/*
 * Callback through which QuickLocationManager hands each new GPS location on to its user.
 */
package com.renvalor.commoninterfaces.location;

import android.location.Location;

public interface QuickLocationListener {
    public void onLocationChanged(Location location);
}
