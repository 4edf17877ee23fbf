package app.launcher;

import kotlin.jvm.functions.Function3;
import rx.functions.FuncN;

/**
 * Lets a three-argument Kotlin function serve as the combiner of Observable.combineLatest over a
 * list of three streams, which hands its latest values over as one array in list order.
 */
public final class CombineAdapter implements FuncN<Object> {
    private final Function3 function;

    public CombineAdapter(final Function3 function) {
        this.function = function;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object call(final Object... args) {
        return function.invoke(args[0], args[1], args[2]);
    }
}
