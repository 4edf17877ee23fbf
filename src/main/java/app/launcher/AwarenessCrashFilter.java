/*
 * Wraps another uncaught-exception handler: a crash whose cause chain holds a SecurityException
 * mentioning an invalid API key is only logged and dropped, while every other crash goes to the
 * wrapped handler.
 */
package app.launcher;

public class AwarenessCrashFilter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler delegate;

    public AwarenessCrashFilter(Thread.UncaughtExceptionHandler delegate) {
	this.delegate = delegate;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
	Throwable x = ex;
	// Stops at the first SecurityException in the chain, or at the root cause when there is none,
	// so x may not be a SecurityException.
	while (!(x instanceof SecurityException)) {
	    if (x.getCause() == null)
		break;

	    x = x.getCause();
	}
	
	if (x instanceof SecurityException && x.getMessage() != null
		&& x.getMessage().contains("Invalid API Key for package")) {
	    TaggedLogger.log(x, "Google Awareness API error");
	} else {
	    // The delegate receives the original throwable ex.
	    delegate.uncaughtException(t, ex);
	}
    }
}
