/*
 * Builds dynamic proxies that send every call on the given interfaces through an Interceptor.
 * newProxy pairs the target with the interceptor in a ProxyHandler; each call on the proxy becomes
 * a MethodInvocation holding the target, method and arguments, and the interceptor decides whether
 * and when to call proceed, which invokes the method reflectively on the target. If proceed is
 * never called the target is not reached and the interceptor's return value is what the caller
 * receives.
 */
package app.launcher;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyFactory {

    /**
     * Uses the calling thread's context class loader, which must be able to see every interface
     * passed.
     */
    public Object newProxy(Object target, Interceptor interceptor, Class[] interfaces) {
        return this.newProxy(Thread.currentThread().getContextClassLoader(), target, interceptor, interfaces);
    }

    public Object newProxy(ClassLoader classLoader, Object target, Interceptor interceptor, Class[] interfaces) {
        return Proxy.newProxyInstance(classLoader, interfaces, new ProxyFactory.ProxyHandler(target, interceptor));
    }

    static class MethodInvocation implements Invocation {

        private final Method method;
        private final Object[] arguments;
        private final Object proxy;

        /**
         * The target is stored as proxy, so getProxy returns the wrapped object rather than the
         * proxy instance, and proceed calls it directly without re-entering the interceptor.
         */
        public MethodInvocation(Object target, Method method, Object[] arguments) {
            this.method = method;
            this.arguments = arguments == null ? PrimitiveTypes.EMPTY_OBJECTS : arguments;
            this.proxy = target;
        }

        @Override
        public Object[] getArguments() {
            return arguments;
        }

        @Override
        public Method getMethod() {
            return method;
        }

        @Override
        public Object getProxy() {
            return proxy;
        }

        @Override
        public Object proceed() throws Throwable {
            // Unwraps InvocationTargetException so the interceptor and caller see the target's own
            // exception instead of the reflection wrapper.
            try {
                return this.method.invoke(this.proxy, this.arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }

    static class ProxyHandler implements InvocationHandler {

        private final Object proxy;
        private final Interceptor interceptor;

        public ProxyHandler(Object target, Interceptor interceptor) {
            this.proxy = target;
            this.interceptor = interceptor;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
            ProxyFactory.MethodInvocation invocation = new ProxyFactory.MethodInvocation(this.proxy, method, arguments);
            return this.interceptor.intercept(invocation);
        }
    }
}
