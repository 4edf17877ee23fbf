package app.launcher;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * A click listener that hands the clicked view to a Kotlin function, so a method reference can be
 * set where Android wants a View.OnClickListener.
 */
public final class DelegatingClickListener implements View.OnClickListener {
    private final Function1 function;

    public DelegatingClickListener(final Function1 function) {
        this.function = function;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(final View view) {
        function.invoke(view);
    }
}
