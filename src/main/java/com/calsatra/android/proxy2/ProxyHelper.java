/*
 * Builds dynamic proxies that forward interface calls to a target object. newHandler wraps a
 * target in a DelegatingHandler, createProxy binds a handler to one interface using this class's
 * loader, and unwrap returns the wrapped target. Each of these returns null on null input. At call
 * time the handler looks up the invoked method again by name and signature in the target's own
 * class loader, so the proxy's interface and the target's class may come from different loaders.
 */
package com.calsatra.android.proxy2;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class ProxyHelper {

    @Nullable
    public static InvocationHandler newHandler(@Nullable Object obj) {
        return (obj == null)
                ? null
                : new DelegatingHandler(obj);
    }

    /**
     * Casts to DelegatingHandler, so a handler not made by newHandler throws ClassCastException.
     */
    @Nullable
    public static Object unwrap(@Nullable InvocationHandler invocationHandler) {
        return (invocationHandler == null)
                ? null
                : ((DelegatingHandler) invocationHandler).getTarget();
    }

    @Nullable
    public static <T> T createProxy(@NonNull Class<T> cls, @Nullable InvocationHandler invocationHandler) {
        return (invocationHandler == null)
                ? null
                : cls.cast(Proxy.newProxyInstance(ProxyHelper.class.getClassLoader(),
                new Class<?>[]{cls},
                invocationHandler));
    }


    private static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }

    /**
     * For "feature", an eng or userdebug build also accepts "feature:dev", while other builds need
     * the exact name.
     */
    public static boolean containsWithDevSuffix(Collection<String> collection, String str) {
        return collection.contains(str) || (isDebugBuild() && collection.contains(str + ":dev"));
    }

    /**
     * Loads and initializes the declaring class by name in the given loader. getDeclaredMethod
     * then finds only methods declared on that class itself, not inherited ones.
     */
    public static Method resolveMethod(Method method, ClassLoader classLoader)
            throws ClassNotFoundException, NoSuchMethodException {
        Class<?> cls = Class.forName(method.getDeclaringClass().getName(),
                true,
                classLoader);
        return cls.getDeclaredMethod(method.getName(), method.getParameterTypes());
    }

    // Forwards each call to the same-named method resolved in the target's class loader
    private static class DelegatingHandler implements InvocationHandler {
        private final Object target;

        public DelegatingHandler(@NonNull Object obj) {
            this.target = obj;
        }

        @Override
        public Object invoke(Object obj, Method method, Object[] objArr) throws Throwable {
            ClassLoader classLoader = this.target.getClass().getClassLoader();
            try {
                return resolveMethod(method, classLoader).invoke(this.target, objArr);
            } catch (InvocationTargetException e) {
                // Rethrows the target's own exception so proxy callers see it unwrapped.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e2) {
                // Lookup and access failures become unchecked exceptions that name the proxied
                // method.
                throw new RuntimeException("Reflection failed for method " + method, e2);
            }
        }

        @NonNull
        public Object getTarget() {
            return this.target;
        }
    }
}
