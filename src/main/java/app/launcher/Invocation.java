/*
 * Describes one intercepted method call and lets the interceptor run it.
 */
package app.launcher;

import java.lang.reflect.Method;

public interface Invocation {

    Object[] getArguments();

    Method getMethod();

    Object getProxy();

    Object proceed() throws Throwable;
}
