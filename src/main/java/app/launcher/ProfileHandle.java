package app.launcher;

import android.os.Process;
import android.os.UserHandle;

/**
 * The user profile an item, app or icon belongs to. Items and icons of a work profile are kept
 * apart from the same component of the owner, so every key that names a component also names
 * its profile. Two handles are equal when they wrap the same {@link UserHandle}.
 */
public final class ProfileHandle {
    private static final ProfileHandle CURRENT = new ProfileHandle(Process.myUserHandle());

    public final UserHandle handle;

    private ProfileHandle(final UserHandle handle) {
        this.handle = handle;
    }

    /**
     * The profile this process runs in.
     */
    public static ProfileHandle current() {
        return CURRENT;
    }

    /**
     * A null handle, as the framework gives for pre-profile data, means the current profile.
     */
    public static ProfileHandle of(final UserHandle handle) {
        if (handle == null || handle.equals(CURRENT.handle)) {
            return CURRENT;
        }
        return new ProfileHandle(handle);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof ProfileHandle && handle.equals(((ProfileHandle) other).handle);
    }

    @Override
    public int hashCode() {
        return handle.hashCode();
    }

    @Override
    public String toString() {
        return handle.toString();
    }
}
