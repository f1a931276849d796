/*
 * Draws a number as bold text centered in a square badge. The canvas and the badge's side length
 * in pixels come in as the callback's two arguments.
 */
package app.location;

import android.graphics.Canvas;
import android.graphics.Paint;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class NumberBadgeDrawer implements Function2 {
    public final int number;

    public NumberBadgeDrawer(int number) {
        this.number = number;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Canvas canvas = (Canvas) obj;
        // Side length of the square area; both the text size and the center point derive from it.
        int intValue = (Integer) obj2;
        Paint paint = new Paint(1);
        paint.setColor(-1);
        float size = (float) intValue;
        // Text is half the badge size. For example, a 40-pixel badge gets 20-pixel text, drawn at
        // center x = 20.
        paint.setTextSize(size * 0.5f);
        // Center alignment makes the x coordinate the middle of the text, so passing center for x
        // centers it horizontally.
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        String valueOf = String.valueOf(this.number);
        float center = size / 2.0f;
        // Centers the text vertically around the middle of the badge.
        canvas.drawText(valueOf, center, center - ((paint.ascent() + paint.descent()) / 2.0f), paint);
        return Unit.INSTANCE;
    }
}
