/*
 * Accepts a lifecycle event only in one of the four listed states, only without a beta device
 * token, and only when the installation id's hash is not a multiple of sampleModulus.
 */
package app.launcher;

import java.util.HashSet;
import java.util.Set;

class SamplingFilter implements EventFilter {
    final int sampleModulus;

    static final Set<LifecycleEvent.LifecycleState> lifecycleStates = new HashSet<LifecycleEvent.LifecycleState>() {{
        add(LifecycleEvent.LifecycleState.START);
        add(LifecycleEvent.LifecycleState.RESUME);
        add(LifecycleEvent.LifecycleState.PAUSE);
        add(LifecycleEvent.LifecycleState.STOP);
    }};

    public SamplingFilter(int sampleModulus) {
        this.sampleModulus = sampleModulus;
    }

    @Override
    public boolean accepts(LifecycleEvent event) {
        boolean acceptedLifeCycleState = lifecycleStates.contains(event.state);
        boolean noBetaDeviceToken = event.details.betaDeviceToken == null;
        // Hash 10 with modulus 4 leaves 2 and passes, while hash 12 leaves 0 and is rejected; a
        // modulus of 1 rejects every event, and 0 throws ArithmeticException.
        boolean resultOfSampling = Math.abs(event.details.installationId.hashCode() % sampleModulus) != 0;
        return acceptedLifeCycleState && noBetaDeviceToken && resultOfSampling;
    }
}
