/*
 * Screen for the saved home place. When a home is stored, it opens that location straight away and
 * closes, unless it was launched with the EDIT_HOME action; in that case it shows the current home
 * and two buttons for setting a new one. Loading a location needs permission: startLoading
 * requests it under code 1, and onRequestPermissionsResult calls startLoading again once any
 * permission is granted. Coroutines run in a main scope that onDestroy cancels.
 */
package net.draberen.wahooshare;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;


import kotlinx.coroutines.CoroutineScope;

import androidx.appcompat.app.AppCompatActivity;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElementKt;

import app.location.HomeClickListener;
import app.location.LocationSource;
import app.location.PlacesStore;
import app.location.ResolveJob;

import app.geo.Place;

import app.location2.UrlParser;

import util.MapUtils;

public final class HomeActivity extends AppCompatActivity {

	public final CoroutineScope scope = CoroutineScopeKt.MainScope();

	public final Lazy<PlacesStore> placesStore = LazyKt.lazy(() -> new PlacesStore(this));

	public static final int ZERO = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Place home;
		Object obj;

		SharedPreferences prefs = ((PlacesStore) placesStore.getValue()).prefs;
		// The home place is stored as a JSON string under the key home; a missing key yields null.
		String json = prefs.getString("home", null);

		if (json == null) {
			obj = null;
		} else {
			try {
				// Any failure while parsing or converting is captured as a Result.Failure instead
				// of being thrown, and is turned into null below.
				obj = MapUtils.placeFromJson(JsonElementKt.getJsonObject(Json.Default.parseToJsonElement(json)));
			} catch (Throwable e) {
				obj = ResultKt.createFailure(e);
			}
			// a stored value that fails to decode counts as no home
			if (obj instanceof Result.Failure) {
				obj = null;
			}
			obj = (Place) obj;
		}
		home = (Place) obj;
		// Only a plain launch with a known home redirects; finish and return skip building the
		// layout.
		if (home != null && !Intrinsics.areEqual(getIntent().getAction(), "net.draberen.wahooshare.EDIT_HOME")) {
			UrlParser.openLocation(this, home.coords, this.getString(R.string.home_opening_format, home.label));
			finish();
			return;
		}

		this.setContentView(R.layout.activity_home);
		if (home != null)
			((TextView) findViewById(R.id.home_msg)).setText(getString(R.string.home_current_fmt, home.label));
		((Button) findViewById(R.id.b_use_location)).setOnClickListener(new HomeClickListener(this, 0));
		((Button) findViewById(R.id.b_set_by_name)).setOnClickListener(new HomeClickListener(this, 1));

	}

	@Override
	public final void onDestroy() {
		CoroutineScopeKt.cancel(scope, null);
		super.onDestroy();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
		super.onRequestPermissionsResult(requestCode, perms, results);
		if (requestCode == 1) {
			// One granted result is enough to go ahead.
			for (int r : results)
				if (r == PackageManager.PERMISSION_GRANTED) {
					startLoading();
					return;
				}
		}
	}

	public final void startLoading() {
		LocationSource locator = new LocationSource(this);
		if (!locator.hasLocationPermission()) {
			// Returns without loading; the answer arrives in onRequestPermissionsResult under the
			// same code 1.
			requestPermissions(LocationSource.PERMISSIONS, 1);
			return;
		}
		String status = this.getString(R.string.home_status_loading);
		((ProgressBar) this.findViewById(R.id.progress)).setVisibility(View.VISIBLE);
		((TextView) this.findViewById(R.id.status_text)).setText(status);
		// ResolveJob runs in the activity's scope, so it is cancelled if the activity is destroyed
		// first.
		BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new ResolveJob(locator, this).run(c));
	}
}
