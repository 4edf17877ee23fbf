/*
 * Identifies one notification by key, along with its package, counts and a dismissed flag.
 * Equality compares keys only, and keysOf pulls the keys out in list order.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.List;

public class NotificationKeyData {
    public final String key;
    public final String packageName;
    public int count;
    public int total;
    public boolean dismissed = false;

    public NotificationKeyData(String key, String packageName, int count, int total) {
        this.key = key;
        this.packageName = packageName;
        // Count is clamped to at least 1, so 0 or -3 become 1. Total is stored as given.
        this.count = Math.max(1, count);
        this.total = total;
    }

    public static List<String> keysOf(List<NotificationKeyData> data) {
        List<String> out = new ArrayList<>(data.size());
        for (NotificationKeyData i : data) {
            out.add(i.key);
        }
        return out;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NotificationKeyData)) {
            return false;
        }

        NotificationKeyData nkd = (NotificationKeyData) obj;
        // Entries with equal keys count as equal even when their package or counts differ.
        return nkd.key.equals(key);
    }

    @Override
    public String toString() {
        return "NotificationKeyData{" +
                "notificationKey='" + key + '\'' +
                '}';
    }
}
