/*
 * Builds interface proxies whose calls run on a target object that may belong to another class
 * loader. newInvocationHandler wraps the target in a DelegatingHandler, and newProxy creates the
 * proxy in ProxyUtils's own loader. On each call, the handler uses resolveMethod to find the
 * method with the same name and parameter types in the target's loader, then invokes it. A null
 * target or a null handler gives null instead of a proxy. Build-type checks sit alongside.
 */
package app.proxy;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public abstract class ProxyUtils {

    /** Forwards each call to the same method as declared in the target's class loader. */
    public static class DelegatingHandler implements InvocationHandler {
        /**
         * Every proxied call runs on this object, and its class loader decides which copy of the
         * declaring class resolveMethod loads.
         */
        public final Object target;

        public DelegatingHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ClassLoader classLoader = this.target.getClass().getClassLoader();
            try {
                return ProxyUtils.resolveMethod(method, classLoader).invoke(this.target, args);
            } catch (InvocationTargetException e6) {
                // Unwraps the target's own exception, so the proxy caller sees it rather than the
                // reflection wrapper.
                throw e6.getTargetException();
            } catch (ReflectiveOperationException e7) {
                // A declaring class or method that is missing from the target's loader becomes an
                // unchecked exception naming the method.
                throw new RuntimeException("Reflection failed for method " + method, e7);
            }
        }
    }

    public static boolean isDebuggable() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }

    public static InvocationHandler newInvocationHandler(Object target) {
        if (target == null) {
            return null;
        }
        return new DelegatingHandler(target);
    }

    public static Object newProxy(Class<?> proxyInterface, InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        return proxyInterface.cast(Proxy.newProxyInstance(ProxyUtils.class.getClassLoader(), new Class[]{proxyInterface}, handler));
    }

    /** On debuggable builds the ":dev" variant of a value also counts. */
    public static boolean containsOrDebug(Collection<String> values, String value) {
        // With values {"x:dev"} and value "x", the result is true on eng or userdebug builds and
        // false otherwise.
        return values.contains(value) || (isDebuggable() && values.contains(value + ":dev"));
    }

    public static Method resolveMethod(Method method, ClassLoader targetLoader) throws ClassNotFoundException, NoSuchMethodException {
        // Loads and initializes the class by name through the target loader; getDeclaredMethod
        // then finds only methods declared on that exact class, not inherited ones.
        Class<?> loadClass = Class.forName(method.getDeclaringClass().getName(), true, targetLoader);
        return loadClass.getDeclaredMethod(method.getName(), method.getParameterTypes());
    }
}
