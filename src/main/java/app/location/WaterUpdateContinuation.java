/*
 * Saved state for one suspending call of WaterUpdateWorker.doWork. It holds an iterator over
 * installed regions, the current region, a repository and a shared boolean flag, so a loop over
 * regions can pick up at the same element after each suspension.
 */
package app.location;

import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

import app.places.InstalledRegion;
import app.places.PoiRepository;
import net.draberen.wahooshare.WaterUpdateWorker;

public final class WaterUpdateContinuation extends ContinuationImpl {
    public final WaterUpdateWorker worker;
    /**
     * Keeping the iterator here rather than restarting it means regions already handled are not
     * repeated after a resume.
     */
    public Iterator iterator;
    /**
     * A Ref lets code inside and outside doWork's lambdas share one mutable boolean.
     */
    public Ref.BooleanRef pending;
    public PoiRepository repository;
    public InstalledRegion region;
    public Object result;
    public int state;
    public WaterUpdateWorker workerRef;

    public WaterUpdateContinuation(WaterUpdateWorker waterUpdateWorker, Continuation continuation) {
        super(continuation);
        this.worker = waterUpdateWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed.
        this.state |= Integer.MIN_VALUE;
        // Resumes doWork with this object so it reads back the saved region and iterator.
        return this.worker.doWork(this);
    }
}
