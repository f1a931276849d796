package app.geo;

import java.util.Arrays;
import java.util.Locale;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final boolean isValid() {
        // Rejects out-of-range values and exactly (0, 0); NaN fails every comparison, so it is
        // invalid too.
        return -90.0 <= this.latitude && this.latitude <= 90.0 && -180.0 <= this.longitude && this.longitude <= 180.0 && (this.latitude != 0.0 || this.longitude != 0.0);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LatLng)) return false;
        LatLng that = (LatLng) other;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // Double.hashCode.
        if (Double.compare(this.latitude, that.latitude) != 0) return false;
        return Double.compare(this.longitude, that.longitude) == 0;
    }

    @Override
    public final int hashCode() {
        return Double.hashCode(this.latitude) * 31 + Double.hashCode(this.longitude);
    }

    @Override
    public final String toString() {
        Object[] args = {this.latitude, this.longitude};
        // Locale.US keeps '.' as the decimal separator, so (48.1, 11.5) gives "48.10000,
        // 11.50000".
        return String.format(Locale.US, "%.5f, %.5f", Arrays.copyOf(args, args.length));
    }
}
