/*
 * Shows the stored places as a list, read once from PlacesStore in onCreate. Each place becomes
 * one row, and the click and long-click listeners get the same places list, so row positions match
 * list positions.
 */
package net.draberen.wahooshare;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;


import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import actions.WaterItemAction;

import app.location.EntryAdapter;
import app.location.ListItemClickListener;
import app.location.ListRow;
import app.location.MapAction;
import app.location.PlaceLongClickListener;
import app.location.PlacesStore;

import app.geo.Place;

/**
 * Lists the stored places.
 */
public final class PlacesActivity extends AppCompatActivity {

	public ListView list;

	/**
	 * The store is created on first use, with this activity as its context.
	 */
	public final Lazy viewModel = LazyKt.lazy(() -> new PlacesStore(this));

	public static final int ZERO = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places);
		list = findViewById(R.id.list);
		populateList();
	}

	public final PlacesStore getRepository() {
		return (PlacesStore) viewModel.getValue();
	}

	public final void populateList() {

		List<Place> places = getRepository().loadPlaces();
		((TextView) this.findViewById(R.id.status_text)).setText(getString(places.isEmpty() ? R.string.places_empty : R.string.places_header));

		List<ListRow> rows = new ArrayList<ListRow>(CollectionsKt.collectionSizeOrDefault(places, 10));
		Iterator<Place> it = places.iterator();
		// The adapter and listeners are attached only once the iterator is exhausted, so every row
		// exists before the list is shown.
		while (true) {
			if (!it.hasNext()) {
				list.setAdapter(new EntryAdapter(this, rows));
				list.setOnItemClickListener(new ListItemClickListener(places, this, 0));
				list.setOnItemLongClickListener(new PlaceLongClickListener(this, places));
				return;
			}
			Place place = (Place) it.next();

			String labelText = place.label;
			// The secondary text is the time since the place was last used, shown relative to now.
			String metaText = ((CharSequence) DateUtils.getRelativeTimeSpanString(place.usedAt)).toString();
			// Favourites get the star icon; all other places get the map icon.
			Integer numValueOf = place.favourite ? Integer.valueOf(R.drawable.ic_row_star) : Integer.valueOf(R.drawable.ic_row_map);
			// The row's trailing action carries the remove label and a WaterItemAction for this
			// place with mode 2.
			MapAction action = new MapAction(getString(R.string.row_menu_remove), new WaterItemAction(this, 2, place));
			rows.add(new ListRow(labelText, metaText, null, numValueOf, null, Integer.valueOf(R.drawable.ic_row_trash), action, 20));
		}
	}
}
