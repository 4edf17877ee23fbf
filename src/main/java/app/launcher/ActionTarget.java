package app.launcher;

/**
 * A level-specific notification builder that can take NotificationCompat's actions (JELLY_BEAN
 * and later).
 */
public interface ActionTarget {
    void addAction(Feedback.ActionBase action);
}
