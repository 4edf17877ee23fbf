package app.launcher;

import rx.functions.Func2;

/**
 * Combiners for Observable.combineLatest over two boolean streams, so that a state that needs
 * two switches on (for example night mode and a night-mode option) can be observed as one.
 */
public final class BooleanCombiners {

    /**
     * True only while both latest values are true.
     */
    public static final Func2<Boolean, Boolean, Boolean> AND = new Func2<Boolean, Boolean, Boolean>() {
        @Override
        public Boolean call(final Boolean a, final Boolean b) {
            return a && b;
        }
    };

    private BooleanCombiners() {
    }
}
