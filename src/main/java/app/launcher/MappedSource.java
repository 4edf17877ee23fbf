/*
 * PendingCall that wraps another PendingCall and converts its result type through mapValue.
 * Cancellation, status listening and the canceled check go straight to the wrapped call. await,
 * awaitTimed and result callbacks pass each result through mapValue first.
 */
package app.launcher;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.TimeUnit;

public abstract class MappedSource<T1 extends Outcome, T2 extends Outcome> extends PendingCall<T1> {
    private final PendingCall<T2> source;

    protected MappedSource(final PendingCall<T2> source) {
        // A null source is rejected, so every delegating method can use source directly.
        this.source = (PendingCall<T2>) Preconditions.checkNotNull(source);
    }

    @Override
    public void cancel() {
        this.source.cancel();
    }

    @Override
    public T1 await() {
        return this.mapValue(this.source.await());
    }

    @Override
    public T1 awaitTimed(final long n, final TimeUnit timeUnit) {
        return this.mapValue(this.source.awaitTimed(n, timeUnit));
    }

    protected abstract T1 mapValue(final T2 p0);

    @Override
    public final void setStatusListener(final StatusListener statusListener) {
        this.source.setStatusListener(statusListener);
    }

    @Override
    public void setResultCallback(final ResultCallback2<? super T1> resultObserver) {
        // The callback is registered on the wrapped call inside a MappedObserver, so it only ever
        // sees mapped results.
        this.source.setResultCallback(new MappedObserver<T1, T2>(this, resultObserver));
    }

    @Override
    public boolean isCanceled() {
        return this.source.isCanceled();
    }
}
