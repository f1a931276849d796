/*
 * Saved state for one suspending call of ShareActivity.resolveMatch. The activity, place match,
 * target and result fields keep its locals between suspension points, and state records where it
 * stopped.
 */
package app.location;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.places.PlaceMatch;
import app.places.PlaceResult;
import net.draberen.wahooshare.ShareActivity;

public final class ShareActivityContinuation extends ContinuationImpl {
    public ShareActivity activity;
    /**
     * The activity the call belongs to. It is passed back as the first argument on every resume.
     */
    public final ShareActivity activityArg;
    public PlaceMatch holder;
    public Object result;
    public int state;
    public PlaceResult target;

    public ShareActivityContinuation(ShareActivity shareActivity, Continuation continuation) {
        super(continuation);
        this.activityArg = shareActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed.
        this.state |= Integer.MIN_VALUE;
        // Re-enters resolveMatch with null for its other two arguments and this object. The fields
        // saved here are what the resumed call reads.
        return ShareActivity.resolveMatch(this.activityArg, null, null, this);
    }
}
