/*
 * Callback adapter: it takes a result from the source, converts it with the owning MappedSource's
 * mapValue, and passes the converted result to the downstream callback.
 */
package app.launcher;

final class MappedObserver<T1 extends Outcome, T2 extends Outcome> implements ResultCallback2<T2> {
    private MappedSource<T1, T2> owner;
    private ResultCallback2<? super T1> downstream;

    MappedObserver(final MappedSource<T1, T2> owner, final ResultCallback2<? super T1> downstream) {
        this.owner = owner;
        this.downstream = downstream;
    }

    @Override
    public final void onResult(final T2 t2) {
        this.downstream.onResult(this.owner.mapValue(t2));
    }
}
