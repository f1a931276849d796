/*
 * A two-argument drawing callback that takes a canvas and an integer, draws nothing, and returns
 * Unit.
 */
package app.location;

import android.graphics.Canvas;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class EmptyCanvasDrawer implements Function2 {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        Canvas canvas = (Canvas) obj;
        ((Integer) obj2).intValue();
        return Unit.INSTANCE;
    }
}
