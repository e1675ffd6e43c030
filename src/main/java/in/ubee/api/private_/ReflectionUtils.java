/*
 * Reflection helpers. findMethod looks up a declared method, private ones included, walking up the
 * superclass chain. MethodInvoker collects a method name, parameter types and arguments, then
 * resolves the method with findMethod and calls it. Arguments must be added with withArg in the
 * same order as the method's parameters.
 */
package in.ubee.api.private_;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ReflectionUtils {
    /**
     * Returns the first match going from the given class up towards Object; interfaces are not
     * searched. Throws a message-less NoSuchMethodException when nothing matches or clazz is null.
     */
    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        while (clazz != null) {
            try {
                return clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchMethodException();
    }

    public static class MethodInvoker {
        private final Object target;
        private final String methodName;
        private List<Class<?>> paramTypes;
        private List<Object> args;
        private boolean staticCall;
        private Class<?> targetClass;

        public MethodInvoker(Object target, String methodName) {
            this.target = target;
            this.methodName = methodName;
            this.paramTypes = new ArrayList<Class<?>>();
            this.args = new ArrayList<Object>();
            this.targetClass = target != null ? target.getClass() : null;
        }

        /**
         * Each type is recorded exactly as given, and lookup must match the declared type, e.g.
         * int.class rather than Integer.class for a primitive parameter.
         */
        public <T> MethodInvoker withArg(Class<T> paramType, T value) {
            paramTypes.add(paramType);
            args.add(value);
            return this;
        }

        /**
         * Switches to a static call: the method is looked up on this class and invoked with a null
         * receiver, and target is ignored.
         */
        public MethodInvoker withStaticClass(Class<?> staticClass) {
            this.staticCall = true;
            this.targetClass = staticClass;
            return this;
        }

        public Object invoke() throws Exception {
            Class<?>[] paramTypes = new Class[this.paramTypes.size()];
            paramTypes = this.paramTypes.toArray(paramTypes);

            Method method = findMethod(this.targetClass, this.methodName, paramTypes);
            // Lets private and protected methods found by findMethod be called.
            method.setAccessible(true);

            Object[] args = this.args.toArray();
            return this.staticCall == true ? method.invoke(null, args) : method.invoke(this.target, args);
        }
    }
}
