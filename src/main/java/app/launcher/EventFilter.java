package app.launcher;

/**
 * Decides which recorded events are kept (SamplingFilter keeps a sample of them).
 */
interface EventFilter {
    boolean accepts(LifecycleEvent event);
}
