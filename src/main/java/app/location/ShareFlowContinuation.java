/*
 * Saved state for one suspending call of ShareActivity.planRoute. Its fields hold the route's
 * list, label, current item and target across suspension points, with state marking the resume
 * point.
 */
package app.location;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.places.PlaceResult;
import net.draberen.wahooshare.ShareActivity;

public final class ShareFlowContinuation extends ContinuationImpl {
    public ShareActivity activityRef;
    public final ShareActivity activity;
    /**
     * The items list and the current item let a loop inside planRoute continue from the same
     * element after resuming.
     */
    public ArrayList items;
    public String label;
    public Object value;
    public Object item;
    public Object result;
    public int state;
    public PlaceResult target;

    public ShareFlowContinuation(ShareActivity shareActivity, Continuation continuation) {
        super(continuation);
        this.activity = shareActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed.
        this.state |= Integer.MIN_VALUE;
        // Resumes planRoute with a null second argument and this object. Its progress comes from
        // the fields saved here.
        return ShareActivity.planRoute(this.activity, null, this);
    }
}
