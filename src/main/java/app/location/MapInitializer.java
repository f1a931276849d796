/*
 * Stores the given map view and runs MapSetup.configureMap on it at construction; both variant
 * values take the same steps, so the variant does not change the result.
 */
package app.location;

import org.osmdroid.views.MapView;

public final class MapInitializer {
    public final MapView mapView;

    public MapInitializer(MapView mapView, int variant) {
        switch (variant) {
            case 1:
                {
                    this.mapView = mapView;
                    int i = MapSetup.accentColor;
                    MapSetup.configureMap(mapView);
                    return;
                }
            default:
                {
                    this.mapView = mapView;
                    int i = MapSetup.accentColor;
                    MapSetup.configureMap(mapView);
                    return;
                }
        }
    }
}
