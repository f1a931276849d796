/*
 * Paints a drawable resource onto a pin's canvas when called with the pin size in pixels, loading
 * the drawable afresh on every call.
 */
package app.location;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Draws the icon iconRes in white, centred and at half the pin's size (the second argument). */
public final class TintedPinIcon implements Function2<Canvas, Integer, Unit> {
    public final Resources resources;
    public final int iconRes;

    public TintedPinIcon(Resources resources, int iconRes) {
        this.resources = resources;
        this.iconRes = iconRes;
    }

    @Override
    public Unit invoke(Canvas canvas, Integer sizePx) {
        // Null when the drawable cannot be loaded; then nothing is drawn and the call still
        // returns normally.
        Drawable icon = ResourcesCompat.getDrawable(resources, iconRes, null);
        if (icon != null) {
            // Insetting a quarter on each side leaves the middle half: size 48 gives bounds
            // 12..36. Integer division rounds down, so size 50 also insets 12, leaving 26 pixels.
            int quarter = sizePx / 4;
            // mutate keeps the colour filter from reaching other drawables loaded from the same
            // resource.
            icon = icon.mutate();
            // SRC_IN keeps the icon's shape and alpha but replaces every colour with opaque white.
            icon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
            icon.setBounds(quarter, quarter, sizePx - quarter, sizePx - quarter);
            icon.draw(canvas);
        }
        return Unit.INSTANCE;
    }
}
