/*
 * Centers a chip inside a horizontal scroller once, the first time the view it is registered on
 * reports a layout change. By then the chip's left edge and both widths have been measured.
 */
package app.location;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.google.android.material.chip.Chip;

public final class ChipCenterListener implements View.OnLayoutChangeListener {
    public final Chip chip;
    public final HorizontalScrollView scroller;

    public ChipCenterListener(HorizontalScrollView scroller, Chip chip) {
        this.scroller = scroller;
        this.chip = chip;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Unregisters first, so later layout passes never scroll the row again.
        view.removeOnLayoutChangeListener(this);
        // Scrolls so that the chip sits in the middle of the visible area.
        int scrollX = this.chip.getLeft() - (this.scroller.getWidth() - this.chip.getWidth()) / 2;
        // Clamps to zero for chips near the start. For example, a chip at left 50 and 100 wide, in
        // a 300-wide scroller, gives 50 - 100 = -50, which becomes 0.
        if (scrollX < 0) {
            scrollX = 0;
        }
        this.scroller.smoothScrollTo(scrollX, 0);
    }
}
