// Stand-in for Google Play services location: the device's position comes from Android's
// LocationManager (the newest last-known fix of its providers).
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(newestFix());
    }

    /**
     * Priority and token are ignored: this stub answers at once with the newest last-known fix,
     * where Play services may compute a fresh one.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        return Tasks.forResult(newestFix());
    }

    public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
        return Tasks.forResult(newestFix());
    }

    @SuppressLint("MissingPermission")
    private Location newestFix() {
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location fix = manager.getLastKnownLocation(provider);
            if (fix != null && (newest == null || fix.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = fix;
            }
        }
        return newest;
    }
}
