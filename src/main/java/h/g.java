package h;

import android.content.Context;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportActionModeWrapper;

/** The framework ActionMode that wraps a support ActionMode, with the wrapped mode readable as b. */
public final class g extends SupportActionModeWrapper {
    public final ActionMode b;

    public g(Context context, ActionMode mode) {
        super(context, mode);
        this.b = mode;
    }
}
