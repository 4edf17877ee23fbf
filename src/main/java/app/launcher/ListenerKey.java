/*
 * Two keys are equal when they point to the very same target object and carry equal tags. The hash
 * mixes the target's identity hash with the tag's hash so that it matches equals.
 */
package app.launcher;

public final class ListenerKey<L> {
    private L target;
    private String tag;

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ListenerKey)) {
            return false;
        }
        ListenerKey listenerKey = (ListenerKey) object;
        // The tag must not be null, because both equals and hashCode call methods on it.
        if (this.target == listenerKey.target && this.tag.equals(listenerKey.tag)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return (System.identityHashCode(this.target) * 31) + this.tag.hashCode();
    }
}
