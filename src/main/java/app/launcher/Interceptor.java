/*
 * Callback that receives each proxied method call and supplies its result.
 */
package app.launcher;

public interface Interceptor {

    Object intercept(Invocation invocation) throws Throwable;
}
