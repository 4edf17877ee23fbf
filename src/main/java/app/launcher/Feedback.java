package app.launcher;

import android.app.PendingIntent;
import android.os.Bundle;

/**
 * Holds the level-independent view of a notification action, so that the platform builders can
 * read NotificationCompat.Action without knowing its class.
 */
public final class Feedback {
    private Feedback() {
    }

    /**
     * A notification action (a button under the notification), as the builders read it.
     */
    public abstract static class ActionBase {
        public abstract int getIcon();

        public abstract CharSequence getTitle();

        public abstract PendingIntent getActionIntent();

        public abstract Bundle getExtras();

        public abstract boolean getAllowGeneratedReplies();

        /**
         * Inputs asking for text or a choice; null when the action takes none.
         */
        public abstract RemoteInputSupport.Input[] getRemoteInputsCompat();

        /**
         * Inputs taking only data of allowed MIME types; null when there are none.
         */
        public abstract RemoteInputSupport.Input[] getDataOnlyRemoteInputsCompat();

        /**
         * Marks the object that makes actions of one class.
         */
        public interface Factory {
        }
    }
}
