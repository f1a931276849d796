/*
 * Click handler on the share screen whose payload type depends on the action code. Actions 0 and 1
 * treat the payload as a PlaceResult and launch navigation to it. Any other action copies the
 * payload, as a String, to the clipboard and shows a toast.
 */
package app.location;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import app.location2.UrlParser;
import app.places.PlaceResult;
import net.draberen.wahooshare.ShareActivity;

public final class ShareClickListener implements View.OnClickListener {
    public final int action;
    public final ShareActivity activity;
    public final Object payload;

    public ShareClickListener(ShareActivity shareActivity, Object payload, int action) {
        this.action = action;
        this.activity = shareActivity;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        Object payload = this.payload;
        final ShareActivity shareActivity = this.activity;
        // Cases 0 and 1 run the same code. A payload that does not match the chosen action fails
        // its cast with ClassCastException.
        switch (this.action) {
            case 0:
                PlaceResult placeResult = (PlaceResult) payload;
                // The activity closes only when launchNavigation reports success. On false it
                // stays open, so the user can pick again.
                if (UrlParser.launchNavigation(shareActivity, placeResult.coords, placeResult.label)) {
                    shareActivity.finish();
                    return;
                }
                return;
            case 1:
                PlaceResult placeResult2 = (PlaceResult) payload;
                if (UrlParser.launchNavigation(shareActivity, placeResult2.coords, placeResult2.label)) {
                    shareActivity.finish();
                    return;
                }
                return;
            default:
                // The copied text is labeled "share". This path never finishes the activity.
                shareActivity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("share", (String) payload));
                Toast.makeText(shareActivity, 2131689565, 0).show();
                return;
        }
    }
}
