/*
 * Lists every region in Countries.COUNTRIES along with its download state, merging in the regions
 * PoiRepository reports as installed. onCreate binds the views and listeners, builds the list,
 * then sets the fetching message with the progress bar hidden. fetchRegions starts a refresh
 * coroutine in the activity's scope and uses job so that only one refresh launched this way runs
 * at a time. onDestroy cancels the scope, and any refresh with it.
 */
package net.draberen.wahooshare;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.text.StringsKt;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;

import android.os.Bundle;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;



import kotlinx.coroutines.CoroutineScope;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.location.EntryAdapter;
import app.location.ListRow;
import app.location.RegionClickListener;
import app.location.RegionLongClickListener;
import app.location.RegionRefresherKt;

import app.geo.Countries;
import app.geo.Region;

import app.places.InstalledRegion;
import app.places.PoiRepository;

/**
 * Lists the available regions together with their download state.
 */
public final class RegionsActivity extends AppCompatActivity {

	public ListView list;

	public TextView statusView;

	public ProgressBar progressBar;
	public final CoroutineScope scope = CoroutineScopeKt.MainScope();

	public final Lazy viewModel = LazyKt.lazy(() -> new PoiRepository(this));

	/**
	 * The last refresh launched, kept so fetchRegions can tell whether it is still active.
	 */
	public Job job;

	public static final int ZERO = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regions);

		statusView = (TextView) findViewById(R.id.status_text);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		list = (ListView) findViewById(R.id.list);

		((Button) findViewById(R.id.b_back)).setOnClickListener(view -> finish());
		list.setOnItemClickListener(new RegionClickListener(this));


		list.setOnItemLongClickListener(new RegionLongClickListener(this));

		populateList();
		setStatus(getString(R.string.regions_fetching), false);
	}

	@Override
	public final void onDestroy() {
		CoroutineScopeKt.cancel(scope, null);
		super.onDestroy();
	}

	public final void fetchRegions(List<? extends Region> regions) {
		Job job = this.job;
		// skip while a refresh is still running
		if (job == null || !job.isActive()) {
			// An empty list launches nothing and leaves job unchanged.
			if (!regions.isEmpty()) {
				this.job = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> RegionRefresherKt.refreshRegions(s, (List<Region>) regions, this, c));
			}
		}
	}

	public final void populateList() {

		List<InstalledRegion> installedRegions = ((PoiRepository) viewModel.getValue()).listRegions();
		// Sized from the installed count so the map does not need to rehash, and never below 16.
		int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(installedRegions, 10));
		Map<String, InstalledRegion> byIso = new LinkedHashMap<String, InstalledRegion>(capacity < 16 ? 16 : capacity);
		for (InstalledRegion installed : installedRegions) {
			// Keyed by ISO code; if two installed entries share a code, the later one wins.
			byIso.put(installed.region.iso, installed);
		}
		List<ListRow> rows = new ArrayList<ListRow>(CollectionsKt.collectionSizeOrDefault(Countries.COUNTRIES, 10));
		// Rows follow the order of COUNTRIES, not of the installed list, so an installed region
		// missing from COUNTRIES gets no row.
		for (Region region : Countries.COUNTRIES) {
			InstalledRegion installed = byIso.get(region.iso);

			if (installed == null) {
				rows.add(new ListRow(region.name, getString(R.string.regions_not_downloaded), region.flagEmoji(), null, null, Integer.valueOf(R.drawable.ic_row_download), null, 88));
				continue;
			}
			Long updatedMs = installed.updatedMs;
			// An update less than 60 seconds old shows regions_updated_now, an older time is shown
			// relative to now, and a missing time shows regions_updated_unknown. For example, an
			// update 30000 ms ago gives regions_updated_now.
			String age = updatedMs != null && System.currentTimeMillis() - updatedMs < 60_000 ? getString(R.string.regions_updated_now) : updatedMs != null ? ((CharSequence) DateUtils.getRelativeTimeSpanString(updatedMs.longValue())).toString() : getString(R.string.regions_updated_unknown);

			// A stale region shows only the redownload prompt, with no counts or age.
			if (installed.stale) {
				String msg = getString(R.string.regions_need_redownload);
				rows.add(new ListRow(region.name, msg, region.flagEmoji(), null, null, Integer.valueOf(R.drawable.ic_row_redownload), null, 88));
				continue;
			}
			String extract = installed.generated;
			// Only the first 10 characters of the generated value are shown; without a value, this
			// part is empty.
			String genPart = extract != null ? getString(R.string.regions_generated_fmt, StringsKt.take(extract, 10)) : "";
			// Trimming removes the trailing space left behind when genPart is empty.
			String meta = StringsKt.trim((CharSequence) getString(R.string.regions_summary_fmt, Integer.valueOf(installed.points)) + " \u00b7 " + age + " " + genPart).toString();
			rows.add(new ListRow(region.name, meta, region.flagEmoji(), null, null, Integer.valueOf(R.drawable.ic_row_check), null, 88));
		}
		list.setAdapter(new EntryAdapter(this, rows));
	}

	public final void setStatus(String text, boolean loading) {
		statusView.setText(text);
		// When loading is false, the progress bar is removed from the layout (GONE), not just made
		// invisible.
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}
}
