/*
 * Long-pressing opens the home screen with an edit action set on the intent, started from the
 * stored water activity.
 */
package app.location;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.draberen.wahooshare.HomeActivity;
import net.draberen.wahooshare.WaterActivity;

public final class EditHomeLongClickListener implements View.OnLongClickListener {
    public final WaterActivity activity;

    public EditHomeLongClickListener(WaterActivity waterActivity) {
        this.activity = waterActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        Activity activity = this.activity;
        activity.startActivity(new Intent(activity, HomeActivity.class).setAction("net.draberen.wahooshare.EDIT_HOME"));
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
