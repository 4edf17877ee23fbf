/*
 * Value pair of a package name and a profile handle, used as a lookup key. It can be built from an
 * icon cache item's component or from a status-bar notification, and equals and hashCode both
 * cover the two fields, so two instances for the same package and profile match in sets and maps.
 */
package app.launcher;

import android.content.ComponentName;
import android.service.notification.StatusBarNotification;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PackageUser {
    public static final Companion Companion = new Companion(null);
    public final String packageName;
    public final ProfileHandle user;

    public PackageUser(final String pkg, final ProfileHandle user) {
        this.packageName = pkg;
        this.user = user;
    }

    public final ProfileHandle getUser() {
        return this.user;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    /**
     * Takes the package from the item's component name and the profile from its user field; a null
     * component name throws a NullPointerException through Intrinsics before construction.
     */
    public static final PackageUser fromComponentItem(final IconCache item) {
        ComponentName name = item.getComponentName();
        if (name == null) {
            Intrinsics.throwNpe();
        }
        return new PackageUser(name.getPackageName(), item.user);
    }

    public static final PackageUser fromNotification(final StatusBarNotification notification) {
        String packageName = notification.getPackageName();
        // Converts the notification's user handle to a ProfileHandle; a null result throws before
        // the object is built.
        ProfileHandle user = ProfileHandle.of(notification.getUser());
        if (user == null) {
            Intrinsics.throwNpe();
        }
        return new PackageUser(packageName, user);
    }

    @Override
    public boolean equals(Object other) {
        // Identity returns true at once; otherwise only another PackageUser whose package and user
        // are both equal matches, with two nulls counting as equal.
        if (this != other) {
            if (other instanceof PackageUser) {
                PackageUser that = (PackageUser) other;
                if (Intrinsics.areEqual((Object) this.packageName, (Object) that.packageName)
                        && Intrinsics.areEqual(this.user, that.user)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String packageName = this.packageName;
        // Combines the fields as hash(package) * 31 + hash(user), treating null as 0, so equal
        // objects hash alike; with both fields null the hash is 0.
        int result = (packageName != null ? packageName.hashCode() : 0) * 31;
        ProfileHandle user = this.user;
        return result + (user != null ? user.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PackageUser(pkg=" + this.packageName + ", user=" + this.user + ")";
    }

    /**
     * Holds no members; the public constructor taking the marker only delegates to the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }
        public Companion(final DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
