/*
 * Holds a badge's component key, its art, the time of the last posted notification and the keys of
 * the notifications behind it, with equality and hashing over all four fields. The static block
 * builds one shared EMPTY instance. Companion.fromKey builds a blank badge for a given key and
 * falls back to EMPTY for a null key. Both blank forms use EmptyBadgeArt, an empty list and
 * Long.MIN_VALUE as the posted time.
 */
package app.launcher;

import com.qualemex.notifier.widget.EmptyBadgeArt;

import java.util.Collections;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BadgeData {

    public static final Companion Companion = new Companion(null);

    private static final BadgeData EMPTY;

    static {
        ComponentKeyMatcher empty = ComponentKeyMatcher.EMPTY;
        BadgeArt badgeArt = (BadgeArt) EmptyBadgeArt.getInstance();
        List<NotificationKeyData> emptyList = Collections.emptyList();
        // Long.MIN_VALUE is the lowest long, so any posted time a real badge stores is equal to or
        // later than this one.
        EMPTY = new BadgeData(empty, badgeArt, Long.MIN_VALUE, emptyList);
    }

    private final BadgeArt badgeArt;

    private final ComponentKeyMatcher key;
    private final long lastPostedTime;

    private final List<NotificationKeyData> notificationKeys;

    @SuppressWarnings("unchecked")
    public BadgeData(ComponentKeyMatcher key, BadgeArt badgeArt, long lastPostedTime, List<? extends NotificationKeyData> notificationKeys) {
        this.key = key;
        this.badgeArt = badgeArt;
        this.lastPostedTime = lastPostedTime;
        // The list is stored as given, not copied, so later changes the caller makes to it show
        // through this badge; the cast only widens the element type for reading.
        this.notificationKeys = (List<NotificationKeyData>) notificationKeys;
    }

    public static final BadgeData empty() {
        return EMPTY;
    }

    public final BadgeArt getBadgeArt() {
        return this.badgeArt;
    }

    public final ComponentKeyMatcher getKey() {
        return this.key;
    }

    public final List<NotificationKeyData> getNotificationKeys() {
        return this.notificationKeys;
    }

    public final long getLastPostedTime() {
        return this.lastPostedTime;
    }

    @Override
    public String toString() {
        return "BadgeData(key=" + this.key + ", badgeArt=" + this.badgeArt + ", lastPostedTime=" + this.lastPostedTime + ", notificationKeys=" + this.notificationKeys + ")";
    }

    @Override
    public boolean equals(Object o) {
        // The same reference falls straight through to true. A null argument fails the instanceof
        // test and returns false.
        if (this != o) {
            if (!(o instanceof BadgeData)) {
                return false;
            }
            
            BadgeData other = (BadgeData) o;
            // Intrinsics.areEqual compares null-safely, so two badges with null keys count as
            // equal.
            if (!Intrinsics.areEqual(this.key, other.key)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.badgeArt, other.badgeArt)) {
                return false;
            }
            if (this.lastPostedTime != other.lastPostedTime) {
                return false;
            }
            if (!Intrinsics.areEqual(this.notificationKeys, other.notificationKeys)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        ComponentKeyMatcher componentKeyMatcher = this.key;
        // Each field is folded in with a factor of 31 and null fields count as 0, giving ((key*31
        // + art)*31 + time)*31 + list, which is consistent with equals.
        int result = (componentKeyMatcher != null ? componentKeyMatcher.hashCode() : 0) * 31;
        BadgeArt badgeArt = this.badgeArt;
        result = ((result + (badgeArt != null ? badgeArt.hashCode() : 0)) * 31) ;

        long j2 = this.lastPostedTime;
        // The long is folded to an int by XOR-ing its high and low halves, as Long.hashCode does;
        // for (1L<<32)|5 that is 5 ^ 1 = 4.
        int hashCode =(int) (j2 ^ (j2 >>> 32));
        
        List<NotificationKeyData> list = this.notificationKeys;
        return (result + hashCode) * 31 + (list != null ? list.hashCode() : 0);
    }

    public static final class Companion {

        private Companion() {
        }

        public final BadgeData fromKey(ComponentKeyMatcher key) {
            // A null key yields the shared EMPTY instance rather than a new object.
            if (key != null) {
                BadgeArt badgeArt =(BadgeArt) EmptyBadgeArt.getInstance();
                List<NotificationKeyData> emptyList = Collections.emptyList();
                BadgeData badgeData = new BadgeData(key, badgeArt, Long.MIN_VALUE, emptyList);
                return badgeData;
            }
            return empty();
        }

        /**
         * Delegates to the private constructor; the static field is initialised through this form
         * with a null marker.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
