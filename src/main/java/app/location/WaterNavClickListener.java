/*
 * Click handler for the water screen's navigation. The action code picks between reloading places
 * and opening the regions, places or home screen.
 */
package app.location;

import android.content.Intent;
import android.view.View;

import net.draberen.wahooshare.HomeActivity;
import net.draberen.wahooshare.PlacesActivity;
import net.draberen.wahooshare.RegionsActivity;
import net.draberen.wahooshare.WaterActivity;

public final class WaterNavClickListener implements View.OnClickListener {
    public final int action;
    public final WaterActivity activity;

    public WaterNavClickListener(WaterActivity waterActivity, int action) {
        this.action = action;
        this.activity = waterActivity;
    }

    @Override
    public final void onClick(View view) {
        WaterActivity waterActivity = this.activity;
        // 0 reloads, 1 opens regions and 2 opens places. Any other value, not just 3, opens the
        // home screen.
        switch (this.action) {
            case 0:
                // Reloads in place with true as the argument to loadPlaces, without starting a new
                // activity.
                waterActivity.loadPlaces(true);
                return;
            case 1:
                waterActivity.startActivity(new Intent(waterActivity, RegionsActivity.class));
                return;
            case 2:
                waterActivity.startActivity(new Intent(waterActivity, PlacesActivity.class));
                return;
            default:
                waterActivity.startActivity(new Intent(waterActivity, HomeActivity.class));
                return;
        }
    }
}
