/*
 * Shares a computed route file with one fixed external app. It turns the file into a content URI
 * by finding the configured root folder that contains it and encoding the path relative to that
 * root. The URI is sent in a GPX send intent. Only when that intent starts is the destination
 * saved to PlacesStore, a toast shown and the activity closed. If no app handles the intent, the
 * screen stays open with an error toast.
 */
package app.location;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import app.geo.LatLng;
import app.places.PlaceResult;
import app.places.PlannedRegion;
import net.draberen.wahooshare.ShareActivity;

public final class WahooRouteClickListener implements View.OnClickListener {
    public final ShareActivity activity;
    public final PlannedRegion routeHolder;
    public final String label;
    public final PlaceResult targetHolder;

    public WahooRouteClickListener(ShareActivity shareActivity, PlannedRegion plannedRegion, String label, PlaceResult placeResult) {
        this.activity = shareActivity;
        this.routeHolder = plannedRegion;
        this.label = label;
        this.targetHolder = placeResult;
    }

    @Override
    public final void onClick(View view) {
        // The route file must lie under a root returned by routeRoots. Otherwise onClick throws.
        File file = this.routeHolder.file;
        LatLng latLng = this.targetHolder.coords;
        ShareActivity shareActivity = this.activity;
        final String label = this.label;
        // The URI authority is the package name plus ".files", so it has to match the provider
        // serving these files.
        String authority = shareActivity.getPackageName() + ".files";
        String canonicalPath;
        try {
            // Canonical form resolves ".." and links, so the prefix test below compares real
            // locations.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // Picks the configured root with the longest path that contains the file.
        Map.Entry root = null;
        // With the single root from routeRoots, the longest-path rule only matters if more roots
        // are added.
        for (Map.Entry candidate : (Set<Map.Entry>) routeRoots(shareActivity).entrySet()) {
            String rootPath = ((File) candidate.getValue()).getPath();
            if (belongsToRoot(canonicalPath, rootPath)
                    && (root == null || rootPath.length() > ((File) root.getValue()).getPath().length())) {
                root = candidate;
            }
        }
        // A file outside every root has no content URI and fails with IllegalArgumentException.
        if (root == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
        }
        String rootPath = ((File) root.getValue()).getPath();
        // For example, with root /c/routes and file /c/routes/a.gpx, the relative path is a.gpx
        // and the encoded path becomes routes/a.gpx. The "+ 1" skips the separator when the root
        // has no trailing slash.
        String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                : canonicalPath.substring(rootPath.length() + 1);
        // The root name is fully encoded, while the relative path keeps "/" unescaped so
        // subfolders stay as path segments.
        String encodedPath = Uri.encode((String) root.getKey()) + "/" + Uri.encode(relativePath, "/");
        Uri uri = new Uri.Builder().scheme("content").authority(authority).encodedPath(encodedPath).build();
        Log.i("WahooShare", "forward to Wahoo: route file");
        Intent intent = new Intent("android.intent.action.SEND").setType("application/gpx+xml").putExtra("android.intent.extra.STREAM", uri).setPackage("com.wahoofitness.fitness").addFlags(268435457);
        // Android applies URI permission grants to the intent's ClipData, so the URI is attached
        // there as well, labeled with the route name.
        intent.setClipData(ClipData.newRawUri(label, uri));
        try {
            shareActivity.startActivity(intent);
            // The place is recorded only after startActivity returns without throwing.
            new PlacesStore(shareActivity).addOrUpdatePlace(label, latLng);
            Toast.makeText(shareActivity, "\u2192 Wahoo route: " + label, 0).show();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(shareActivity, "Wahoo app not installed", 1).show();
            return;
        }
        shareActivity.finish();
    }

    // The FileProvider roots that res/xml/file_paths.xml declares: the cache folder routes/, where
    // RouteCalculation writes, as a canonical path
    private static Map routeRoots(Context context) {
        try {
            // The one root is keyed "routes", which becomes the first path segment of every URI.
            // Canonicalizing here keeps it comparable with the canonical file path.
            return Collections.singletonMap("routes", new File(context.getCacheDir(), "routes").getCanonicalFile());
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for the routes folder");
        }
    }

    /**
     * Requires a separator after the root, so /c/routes2/x does not count as inside /c/routes,
     * while the root path itself does.
     */
    private static boolean belongsToRoot(String path, String rootPath) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
    }
}
