/*
 * Stand-in for the WebLogic application server's client runtime (not served by any registry):
 * only what the sample's generated client stub BeanManagedAccountEJB_40tqm6_HomeImpl_910_WLStub
 * (030) compiles against. Nothing in the sample deployment runs that stub.
 */
package weblogic.rmi.utils;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Helpers of the stubs. */
public class Utilities {

    /**
     * The methods of the given interfaces and their super-interfaces that are remote (declared by
     * an interface extending Remote), each signature once, ordered by name and then by parameter
     * types: the order in which a stub numbers its methods.
     */
    public static Method[] getRemoteRMIMethods(Class[] interfaces) {
        Map methods = new LinkedHashMap();
        ArrayList todo = new ArrayList(Arrays.asList(interfaces));
        while (!todo.isEmpty()) {
            Class c = (Class) todo.remove(0);
            todo.addAll(Arrays.asList(c.getInterfaces()));
            if (!Remote.class.isAssignableFrom(c)) {
                continue;
            }
            Method[] declared = c.getDeclaredMethods();
            for (int i = 0; i < declared.length; i++) {
                String key = signature(declared[i]);
                if (!methods.containsKey(key)) {
                    methods.put(key, declared[i]);
                }
            }
        }
        Method[] result = (Method[]) methods.values().toArray(new Method[0]);
        Arrays.sort(result, new Comparator() {
            public int compare(Object a, Object b) {
                return signature((Method) a).compareTo(signature((Method) b));
            }
        });
        return result;
    }

    private static String signature(Method m) {
        StringBuffer s = new StringBuffer(m.getName()).append('(');
        Class[] types = m.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            s.append(i == 0 ? "" : ",").append(types[i].getName());
        }
        return s.append(')').toString();
    }
}
