package app.launcher;

/**
 * A listener registered with an API's client: the holder it was registered with, and the remote
 * step that takes it off again.
 */
final class Registration<L> {
    final Holder<L> holder;
    final RemoteOperation unregister;

    Registration(final ListenerHolder<L> listenerHolder, final RemoteOperation unregister) {
        this.holder = new Holder<>(listenerHolder);
        this.unregister = unregister;
    }

    /** The registration's side of the listener: its holder, cleared once it is taken off. */
    static final class Holder<L> {
        final ListenerHolder<L> listenerHolder;

        Holder(final ListenerHolder<L> listenerHolder) {
            this.listenerHolder = listenerHolder;
        }
    }
}
