/*
 * Starts fetching the country tapped in the region list, wrapping it in a one-item list for
 * RegionsActivity.fetchRegions.
 */
package app.location;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import net.draberen.wahooshare.RegionsActivity;

import app.geo.Countries;
import common.CommonUtils;

public final class RegionClickListener implements AdapterView.OnItemClickListener {
    public final RegionsActivity activity;

    public RegionClickListener(RegionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long j) {
        int i = RegionsActivity.ZERO;
        // The position indexes Countries.COUNTRIES directly, so the adapter must show that list in
        // the same order.
        List regions = CommonUtils.listOf(Countries.COUNTRIES.get(position));
        this.activity.fetchRegions(regions);
    }
}
