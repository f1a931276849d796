/*
 * Lazily builds a water screen dependency: kind 0 yields a LocationSource bound to the activity,
 * and any other kind yields a PlaceService.
 */
package app.location;

import android.content.Context;

import kotlin.jvm.functions.Function0;

import app.places.PlaceService;
import net.draberen.wahooshare.WaterActivity;

public final class WaterProviderFactory implements Function0 {
    public final int kind;
    public final WaterActivity activity;

    public WaterProviderFactory(WaterActivity waterActivity, int kind) {
        this.kind = kind;
        this.activity = waterActivity;
    }

    @Override
    public final Object invoke() {
        WaterActivity waterActivity = this.activity;
        // Only kind 0 builds a LocationSource. Every other value falls through to PlaceService.
        switch (this.kind) {
            case 0:
                return new LocationSource(waterActivity);
            default:
                // The PlaceService gets the application context rather than the activity itself.
                Context applicationContext = waterActivity.getApplicationContext();
                return new PlaceService(applicationContext);
        }
    }
}
