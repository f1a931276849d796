/*
 * Handles a long press on a country by looking it up among the regions that the PoiRepository
 * reports as installed. Nothing happens for a country that is not installed, and a bundled one
 * only produces a status message. Any other gets a confirmation dialog whose Remove button runs
 * DialogClickListener variant 1, which deletes the region's files.
 */
package app.location;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;

import net.draberen.wahooshare.R;
import net.draberen.wahooshare.RegionsActivity;

import app.geo.Countries;
import app.geo.Region;
import app.places.InstalledRegion;
import app.places.PoiRepository;
import kotlin.jvm.internal.Intrinsics;

public final class RegionLongClickListener implements AdapterView.OnItemLongClickListener {
    public final RegionsActivity activity;

    public RegionLongClickListener(RegionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long j) {
        int i = RegionsActivity.ZERO;
        Region country = (Region) Countries.COUNTRIES.get(position);
        RegionsActivity activity = this.activity;
        Iterator it = ((PoiRepository) activity.viewModel.getValue()).listRegions().iterator();
        Object obj;
        // Linear search for the first installed region with the same ISO code; obj ends as null
        // when none matches.
        do {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
        } while (!Intrinsics.areEqual(((InstalledRegion) obj).region.iso, country.iso));
        InstalledRegion installedRegion = (InstalledRegion) obj;
        if (installedRegion != null) {
            if (installedRegion.bundled) {
                String string = activity.getString(R.string.installer_bundled);
                activity.setStatus(string, false);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String string2 = activity.getString(R.string.installer_remove_confirm, country.name);
                builder.setMessage(string2);
                DialogClickListener listener = new DialogClickListener(activity, country, 1);
                builder.setPositiveButton(R.string.remove, listener);
                // A null listener lets Cancel simply close the dialog.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            }
        }
        // Consumes the long press in every case, even when nothing was shown.
        return true;
    }
}
