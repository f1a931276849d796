/*
 * Prepares osmdroid map views and draws round pin markers. configureMap keeps osmdroid's global
 * configuration in step with a private "osmdroid" SharedPreferences file. When a saved base path
 * still exists on disk it loads each setting from there; otherwise it picks storage, applies it
 * and writes a full settings snapshot. It then limits the tile cache to the space on disk and sets
 * the tile source and touch behaviour on the given view. The pin helpers share
 * createCircleDrawable, which paints the ring and disc and hands the canvas to a callback for the
 * icon.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.StorageUtils;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;

import kotlin.jvm.functions.Function2;

/**
 * Shared osmdroid configuration and pin drawables.
 */
public final class MapSetup {

    /**
     * Fill colour of tinted pins.
     */
    public static final int accentColor = Color.parseColor("#1D5BD8");
    /**
     * Fill colour of the default pin.
     */
    public static final int darkColor = Color.parseColor("#111827");

    /** A white disc with a smaller disc of the fill colour inside it; the icon is drawn on top. */
    public static BitmapDrawable createCircleDrawable(Resources resources, int sizeDp, int fillColor, Function2 drawIcon) {
        // Size is converted from dp to pixels and truncated. For example, 18 dp at density 2.0
        // gives 36 px and a centre of 18. The white disc then has radius 18 and the inner disc
        // radius 18 − 5 = 13, leaving a white ring 2.5 dp wide.
        float density = resources.getDisplayMetrics().density;
        int sizePx = (int) (sizeDp * density);
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float center = sizePx / 2.0F;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(center, center, center, paint);
        paint.setColor(fillColor);
        canvas.drawCircle(center, center, center - density * 2.5F, paint);
        // The callback receives the canvas and the pixel size after both discs are painted, so the
        // icon lands on top of them.
        drawIcon.invoke(canvas, sizePx);
        return new BitmapDrawable(resources, bitmap);
    }

    /** A small dark disc with a white ring. */
    public static BitmapDrawable createDefaultPin(Resources resources) {
        // An 18 dp dark pin whose icon callback is an EmptyCanvasDrawer.
        EmptyCanvasDrawer icon = new EmptyCanvasDrawer();
        return createCircleDrawable(resources, 18, darkColor, icon);
    }

    /** An accent-coloured disc with a white ring, carrying the given icon. */
    public static Drawable createTintedPin(Resources resources, int iconRes) {
        // Tinted pins are 26 dp, larger than the default pin, so the icon has room inside the
        // ring.
        TintedPinIcon icon = new TintedPinIcon(resources, iconRes);
        return createCircleDrawable(resources, 26, accentColor, icon);
    }

    public static void configureMap(MapView map) {
        IConfigurationProvider config = Configuration.getInstance();
        Context context = map.getContext();
        // Mode 0 is Context.MODE_PRIVATE; this file holds each setting read and written below
        // under "osmdroid." keys.
        SharedPreferences prefs = map.getContext().getSharedPreferences("osmdroid", 0);
        String appVersion;
        if (context == null) {
            appVersion = null;
        } else {
            appVersion = context.getPackageName();
            try {
                appVersion = appVersion + "/" + context.getPackageManager().getPackageInfo(appVersion, 128).versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        String basePath = prefs.getString("osmdroid.basePath", null);
        Map requestProperties = config.getAdditionalHttpRequestProperties();
        // The stored base path decides the branch. If the key is absent, or the folder it names
        // has since been deleted, the first-run branch runs again and overwrites the saved paths.
        if (basePath != null && new File(basePath).exists()) {
            // Settings were saved before: load them.
            config.setOsmdroidBasePath(new File(prefs.getString("osmdroid.basePath", config.getOsmdroidBasePath(context).getAbsolutePath())));
            config.setOsmdroidTileCache(new File(prefs.getString("osmdroid.cachePath", config.getOsmdroidTileCache(context).getAbsolutePath())));
            config.setDebugMode(prefs.getBoolean("osmdroid.DebugMode", config.isDebugMode()));
            config.setDebugMapTileDownloader(prefs.getBoolean("osmdroid.DebugDownloading", config.isDebugMapTileDownloader()));
            config.setDebugMapView(prefs.getBoolean("osmdroid.DebugMapView", config.isDebugMapView()));
            config.setDebugTileProviders(prefs.getBoolean("osmdroid.DebugTileProvider", config.isDebugTileProviders()));
            config.setMapViewHardwareAccelerated(prefs.getBoolean("osmdroid.HardwareAcceleration", config.isMapViewHardwareAccelerated()));
            // Whatever is read here is replaced again by the package name at the end of the
            // method.
            config.setUserAgentValue(prefs.getString("osmdroid.userAgentValue", context.getPackageName()));
            if (requestProperties != null) {
                // Headers are rebuilt from scratch so that keys removed from preferences do not
                // linger in the map.
                requestProperties.clear();
                for (String key : prefs.getAll().keySet()) {
                    if (key != null && key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
                        // 39 is the length of the "osmdroid.additionalHttpRequestProperty."
                        // prefix, so the key "osmdroid.additionalHttpRequestProperty.Referer"
                        // becomes the header name "Referer".
                        requestProperties.put(key.substring(39), prefs.getString(key, null));
                    }
                }
            }
            config.setGpsWaitTime(prefs.getLong("osmdroid.gpsWaitTime", config.getGpsWaitTime()));
            // Thread and queue values are saved as int and narrowed to short for the configuration
            // setters.
            config.setTileDownloadThreads((short) prefs.getInt("osmdroid.tileDownloadThreads", config.getTileDownloadThreads()));
            config.setTileFileSystemThreads((short) prefs.getInt("osmdroid.tileFileSystemThreads", config.getTileFileSystemThreads()));
            config.setTileDownloadMaxQueueSize((short) prefs.getInt("osmdroid.tileDownloadMaxQueueSize", config.getTileDownloadMaxQueueSize()));
            config.setTileFileSystemMaxQueueSize((short) prefs.getInt("osmdroid.tileFileSystemMaxQueueSize", config.getTileFileSystemMaxQueueSize()));
            long extendedDuration = prefs.getLong("osmdroid.ExpirationExtendedDuration", config.getExpirationExtendedDuration());
            // A negative stored extension is clamped to 0.
            if (extendedDuration < 0L) {
                config.setExpirationExtendedDuration(0L);
            } else {
                config.setExpirationExtendedDuration(extendedDuration);
            }
            config.setMapViewRecyclerFriendly(prefs.getBoolean("osmdroid.mapViewRecycler", config.isMapViewRecyclerFriendly()));
            config.setAnimationSpeedDefault(prefs.getInt("osmdroid.ZoomSpeedDefault", config.getAnimationSpeedDefault()));
            config.setAnimationSpeedShort(prefs.getInt("osmdroid.animationSpeedShort", config.getAnimationSpeedShort()));
            config.setCacheMapTileOvershoot((short) prefs.getInt("osmdroid.cacheTileOvershoot", config.getCacheMapTileOvershoot()));
            config.setMapTileDownloaderFollowRedirects(prefs.getBoolean("osmdroid.TileDownloaderFollowRedirects", config.isMapTileDownloaderFollowRedirects()));
            // Unlike the other keys, the fallback here is false rather than the current
            // configuration value.
            config.setEnforceTileSystemBounds(prefs.getBoolean("osmdroid.enforceTileSystemBounds", false));
            // The override is only changed when the key exists; -1 is the saved marker for no
            // override and is turned into null.
            if (prefs.contains("osmdroid.ExpirationOverride")) {
                long expirationOverride = prefs.getLong("osmdroid.ExpirationOverride", -1L);
                config.setExpirationOverrideDuration(expirationOverride);
                if (expirationOverride == -1L) {
                    config.setExpirationOverrideDuration(null);
                }
            }
        } else {
            // First run: pick storage and save the current settings.
            File baseDir = config.getOsmdroidBasePath(context);
            File cacheDir = config.getOsmdroidTileCache(context);
            // Falls back to an "osmdroid" folder in the app's files directory when the default
            // base directory is missing or fails the StorageUtils.isWritable check.
            if (!baseDir.exists() || !StorageUtils.isWritable(baseDir)) {
                baseDir = new File(context.getFilesDir(), "osmdroid");
                // Tiles then live in a "tiles" subfolder, and this single mkdirs call also creates
                // the base folder above it.
                cacheDir = new File(baseDir, "tiles");
                cacheDir.mkdirs();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("osmdroid.basePath", baseDir.getAbsolutePath());
            editor.putString("osmdroid.cachePath", cacheDir.getAbsolutePath());
            // The paths are saved at once in their own edit, then written again below as part of
            // the full snapshot.
            editor.apply();
            config.setOsmdroidBasePath(baseDir);
            config.setOsmdroidTileCache(cacheDir);
            config.setUserAgentValue(context.getPackageName());
            SharedPreferences.Editor settingsEditor = prefs.edit();
            settingsEditor.putString("osmdroid.basePath", config.getOsmdroidBasePath(null).getAbsolutePath());
            settingsEditor.putString("osmdroid.cachePath", config.getOsmdroidTileCache(null).getAbsolutePath());
            settingsEditor.putBoolean("osmdroid.DebugMode", config.isDebugMode());
            settingsEditor.putBoolean("osmdroid.DebugDownloading", config.isDebugMapTileDownloader());
            settingsEditor.putBoolean("osmdroid.DebugMapView", config.isDebugMapView());
            settingsEditor.putBoolean("osmdroid.DebugTileProvider", config.isDebugTileProviders());
            settingsEditor.putBoolean("osmdroid.HardwareAcceleration", config.isMapViewHardwareAccelerated());
            settingsEditor.putBoolean("osmdroid.TileDownloaderFollowRedirects", config.isMapTileDownloaderFollowRedirects());
            settingsEditor.putString("osmdroid.userAgentValue", config.getUserAgentValue());
            // Old header keys are removed first so that the saved set matches the current header
            // map exactly.
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
                    settingsEditor.remove(key);
                }
            }
            for (Map.Entry entry : (Set<Map.Entry>) requestProperties.entrySet()) {
                settingsEditor.putString("osmdroid.additionalHttpRequestProperty." + (String) entry.getKey(),
                        (String) entry.getValue());
            }
            settingsEditor.putLong("osmdroid.gpsWaitTime", config.getGpsWaitTime());
            settingsEditor.putInt("osmdroid.cacheMapTileCount", config.getCacheMapTileCount());
            settingsEditor.putInt("osmdroid.tileDownloadThreads", config.getTileDownloadThreads());
            settingsEditor.putInt("osmdroid.tileFileSystemThreads", config.getTileFileSystemThreads());
            settingsEditor.putInt("osmdroid.tileDownloadMaxQueueSize", config.getTileDownloadMaxQueueSize());
            settingsEditor.putInt("osmdroid.tileFileSystemMaxQueueSize", config.getTileFileSystemMaxQueueSize());
            settingsEditor.putLong("osmdroid.ExpirationExtendedDuration", config.getExpirationExtendedDuration());
            Long expirationOverride = config.getExpirationOverrideDuration();
            // Written only when an override is set; the load branch leaves the override alone when
            // this key is missing.
            if (expirationOverride != null) {
                settingsEditor.putLong("osmdroid.ExpirationOverride", expirationOverride);
            }
            settingsEditor.putInt("osmdroid.ZoomSpeedDefault", config.getAnimationSpeedDefault());
            settingsEditor.putInt("osmdroid.animationSpeedShort", config.getAnimationSpeedShort());
            settingsEditor.putBoolean("osmdroid.mapViewRecycler", config.isMapViewRecyclerFriendly());
            settingsEditor.putInt("osmdroid.cacheTileOvershoot", config.getCacheMapTileOvershoot());
            settingsEditor.putBoolean("osmdroid.enforceTileSystemBounds", config.isEnforceTileSystemBounds());
            settingsEditor.apply();
        }
        // Shrink the tile cache limits when they exceed the space that is actually available.
        File cacheDb = new File(config.getOsmdroidTileCache(null).getAbsolutePath() + File.separator
                + "cache.db");
        // The existing cache.db counts as available space, since the cache can reuse what it
        // already occupies.
        long cacheSize = cacheDb.exists() ? cacheDb.length() : 0L;
        long freeSpace = config.getOsmdroidTileCache(null).getFreeSpace();
        long maxCacheSize = config.getTileFileSystemCacheMaxBytes();
        // Example: 1,000 MB free and a 200 MB cache.db give 1,200 MB available. A 1,500 MB limit
        // is then lowered to 1,140 MB, with trimming at 1,080 MB. If the limit is already at or
        // below the available space, both values stay as they are.
        long available = freeSpace + cacheSize;
        if (maxCacheSize > available) {
            double availableSpace = available;
            config.setTileFileSystemCacheMaxBytes((long) (0.95 * availableSpace));
            config.setTileFileSystemCacheTrimBytes((long) (availableSpace * 0.9));
        }
        // Overrides any user agent loaded above, so requests carry the package name.
        config.setUserAgentValue(map.getContext().getPackageName());
        // Uses the MAPNIK tile source, enables pinch zoom, hides the zoom buttons and scales tiles
        // to screen density.
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setMultiTouchControls(true);
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        map.setTilesScaledToDpi(true);
    }
}
