/*
 * Handles clicks on the home screen. The action code fixed at construction picks between starting
 * the activity's loading and looking up the address typed into a text field. The lookup first
 * shows a progress bar and a status text, then runs AddressLookupJob in a coroutine on the
 * activity's scope.
 */
package app.location;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import net.draberen.wahooshare.HomeActivity;
import kotlin.text.StringsKt;

public final class HomeClickListener implements View.OnClickListener {
    public final int action;
    public final HomeActivity activity;

    public HomeClickListener(HomeActivity homeActivity, int action) {
        this.action = action;
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(View view) {
        final HomeActivity homeActivity = this.activity;
        // Action 0 only calls startLoading. Every other value takes the address lookup path.
        switch (this.action) {
            case 0:
                homeActivity.startLoading();
                return;
            default:
                // Reads the field's current text at click time, not at construction.
                String address = ((EditText) homeActivity.findViewById(2131230936)).getText().toString();
                // The lookup runs only when the text is not blank; otherwise the
                // click does nothing.
                if (!StringsKt.isBlank(address)) {
                    // The status text and progress bar are updated before the coroutine is
                    // launched, so they show while the lookup job runs.
                    String string = homeActivity.getString(2131689564);
                    ((ProgressBar) homeActivity.findViewById(2131231064)).setVisibility(0);
                    ((TextView) homeActivity.findViewById(2131231140)).setText(string);
                    // The job gets the activity and the trimmed-or-not text exactly as read. The
                    // coroutine belongs to the activity's scope.
                    BuildersKt.launch(homeActivity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new AddressLookupJob(homeActivity, address).run(continuation));
                    return;
                }
                return;
        }
    }
}
