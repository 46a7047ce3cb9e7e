/*
 * Bridges LuaJ and Java reflection. Every Java value that reaches Lua is wrapped as userdata with
 * one of two shared metatables: one for instances, and one for Class objects, whose members are
 * read as statics. Indexing resolves a name to a bound method, a public field, a getter or a
 * nested class. Calls pick the best overload through score. toLua and toJava convert values in
 * each direction, turning Lua functions and tables into interface proxies or arrays when a Java
 * type asks for them.
 */
package net.elrenix.core;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaUserdata;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Java objects and classes seen from Lua the way the app's scripts use them: obj.method() and
 * obj:method(), getters and setters as properties (f.absolutePath), Class(args) to construct,
 * Class{...} to make an array, Interface{name=function} or a function to implement an interface.
 */
final class LuaJava {
    /**
     * Built once in the static block and shared by every wrapped value.
     */
    private static final LuaTable OBJECT_META = new LuaTable(), CLASS_META = new LuaTable();

    static {
        for (LuaTable meta : new LuaTable[]{OBJECT_META, CLASS_META}) {
            // The same handlers serve both tables; this flag makes class userdata read and write
            // static members.
            boolean statics = meta == CLASS_META;
            meta.set(LuaValue.INDEX, new TwoArgFunction() {
                public LuaValue call(LuaValue self, LuaValue key) {
                    return index(self, key, statics);
                }
            });
            meta.set(LuaValue.NEWINDEX, new ThreeArgFunction() {
                public LuaValue call(LuaValue self, LuaValue key, LuaValue value) {
                    Object target = self.touserdata();
                    // A numeric key on an array sets that element using Java's zero-based index:
                    // a[0] = x sets the first one.
                    if (key.isnumber() && target.getClass().isArray()) {
                        Array.set(target, key.toint(), toJava(value, target.getClass().getComponentType()));
                        return NONE;
                    }
                    Class<?> c = statics ? (Class<?>) target : target.getClass();
                    String name = key.tojstring();
                    try {
                        // A public field, inherited ones included, is tried first. Without one,
                        // v.text = "a" calls setText("a"), or fails with a LuaError when no setter
                        // fits.
                        Field f = c.getField(name);
                        f.set(statics ? null : target, toJava(value, f.getType()));
                    } catch (NoSuchFieldException e) {
                        LuaJava.invoke(statics ? null : target, methods(c, "set" + capitalize(name), statics), LuaValue.varargsOf(new LuaValue[]{value}));
                    } catch (IllegalAccessException e) {
                        // Raised for a field that cannot be set, such as a final one.
                        throw new LuaError(e.toString());
                    }
                    return NONE;
                }
            });
            meta.set(LuaValue.TOSTRING, new OneArgFunction() {
                public LuaValue call(LuaValue self) {
                    // Printing shows Java's toString.
                    return valueOf(String.valueOf(self.touserdata()));
                }
            });
            meta.set(LuaValue.EQ, new TwoArgFunction() {
                public LuaValue call(LuaValue a, LuaValue b) {
                    // Equality uses Java's equals, not identity.
                    return valueOf(a.touserdata().equals(b.touserdata()));
                }
            });
        }
        OBJECT_META.set(LuaValue.LEN, new OneArgFunction() {
            public LuaValue call(LuaValue self) {
                Object o = self.touserdata();
                // Arrays, collections and maps give their size; any other object is treated as a
                // CharSequence, and one that is not text fails the cast.
                return valueOf(o.getClass().isArray() ? Array.getLength(o) : o instanceof Collection ? ((Collection<?>) o).size()
                        : o instanceof Map ? ((Map<?, ?>) o).size() : ((CharSequence) o).length());
            }
        });
        CLASS_META.set(LuaValue.CALL, new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                Class<?> c = (Class<?>) args.arg1().touserdata();
                Varargs rest = args.subargs(2);
                // A single table or function given to an interface becomes a proxy:
                // Runnable(function() end) implements run.
                if (rest.narg() == 1 && (rest.arg1().istable() || rest.arg1().isfunction()) && c.isInterface())
                    return toLua(toJava(rest.arg1(), c));
                // A single table given to any other class makes an array of it: String{"a", "b"}
                // gives a String[] of length 2.
                if (rest.narg() == 1 && rest.arg1().istable()) return toLua(toArray((LuaTable) rest.arg1(), c));
                List<Member> constructors = new ArrayList<>();
                for (Constructor<?> k : c.getConstructors()) constructors.add(k);
                // Otherwise the public constructors compete like overloaded methods.
                return LuaJava.invoke(null, constructors, rest);
            }
        });
    }

    private LuaJava() {
    }

    static LuaValue bindClass(String name) {
        try {
            // Loads and initializes the class with this class's loader; a missing class raises a
            // LuaError that scripts can catch with pcall.
            return toLua(Class.forName(name, true, LuaJava.class.getClassLoader()));
        } catch (ClassNotFoundException e) {
            throw new LuaError("class not found: " + name);
        }
    }

    /** A Java array, collection or map as a Lua table (arrays and lists from index 1). */
    static LuaValue astable(Object o) {
        LuaTable t = new LuaTable();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) t.set(toLua(e.getKey()), toLua(e.getValue()));
        } else if (o instanceof Collection) {
            // insert at 0 appends after the current length, so order is kept: [a, b] becomes {a,
            // b} at keys 1 and 2.
            for (Object x : (Collection<?>) o) t.insert(0, toLua(x));
        } else if (o != null && o.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(o); i++) t.insert(0, toLua(Array.get(o, i)));
        } else {
            // Anything else is converted as a single value.
            return toLua(o);
        }
        return t;
    }

    static LuaValue toLua(Object o) {
        if (o == null) return LuaValue.NIL;
        // Lua values pass through unchanged, so they survive a round trip through Java.
        if (o instanceof LuaValue) return (LuaValue) o;
        if (o instanceof String) return LuaValue.valueOf((String) o);
        if (o instanceof Boolean) return LuaValue.valueOf((Boolean) o);
        // Integral boxes become Lua integers and other numbers become doubles: 3L gives 3, 2.5f
        // gives 2.5.
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte)
            return org.luaj.vm2.LuaInteger.valueOf(((Number) o).longValue());
        if (o instanceof Number) return LuaValue.valueOf(((Number) o).doubleValue());
        if (o instanceof Character) return LuaValue.valueOf(o.toString());
        // Everything else stays a Java object; a Class gets the static metatable.
        return new LuaUserdata(o, o instanceof Class ? CLASS_META : OBJECT_META);
    }

    private static LuaValue index(LuaValue self, LuaValue key, boolean statics) {
        Object target = self.touserdata();
        // Only instances index arrays, again zero-based.
        if (!statics && key.isnumber() && target.getClass().isArray()) return toLua(Array.get(target, key.toint()));
        String name = key.tojstring();
        Class<?> c = statics ? (Class<?>) target : target.getClass();
        // Members come first; for a class, a nested class named Outer$Name is tried next, then the
        // members of the Class object itself.
        LuaValue member = member(statics ? null : target, c, name, statics, self);
        if (member != null) return member;
        if (statics) {
            try {
                // View.OnClickListener loads android.view.View$OnClickListener.
                return toLua(Class.forName(c.getName() + "$" + name, true, c.getClassLoader()));
            } catch (ClassNotFoundException e) {
                // For example, SomeClass.name finds no static member and falls through to
                // Class.getName().
                member = member(target, Class.class, name, false, self);
            }
        }
        // An unknown name reads as nil rather than raising an error.
        return member != null ? member : LuaValue.NIL;
    }

    /** A method bound to the target, a field value or a getter's value; null when none fits. */
    private static LuaValue member(Object target, Class<?> c, String name, boolean statics, LuaValue self) {
        List<Member> found = methods(c, name, statics);
        // Methods win over fields and getters, and the result is a function, so obj.run() and
        // obj:run() both work.
        if (!found.isEmpty()) return new VarArgFunction() {
            public Varargs invoke(Varargs args) {
                // A first argument raw-equal to this userdata marks a colon call and is dropped
                // before matching.
                boolean withSelf = args.narg() > 0 && args.arg1().raweq(self);
                return LuaJava.invoke(target, found, withSelf ? args.subargs(2) : args);
            }
        };
        try {
            Field f = c.getField(name);
            // On a class only static fields are read; instance fields fall through to the getters.
            if (!statics || Modifier.isStatic(f.getModifiers())) return toLua(f.get(target));
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
        for (String prefix : new String[]{"get", "is"}) {
            List<Member> getters = methods(c, prefix + capitalize(name), statics);
            for (Member m : getters)
                if (((Method) m).getParameterTypes().length == 0) return invoke(target, getters, LuaValue.NONE).arg1();
        }
        return null;
    }

    private static List<Member> methods(Class<?> c, String name, boolean statics) {
        List<Member> list = new ArrayList<>();
        for (Method m : c.getMethods())
            if (m.getName().equals(name) && (!statics || Modifier.isStatic(m.getModifiers()))) list.add(accessible(c, m));
        return list;
    }

    /** The same method as declared by a public class or interface, so that it can be invoked. */
    private static Method accessible(Class<?> c, Method m) {
        // A public method declared by a non-public class, such as a private iterator class, is
        // looked up again in a public superclass or interface, so that reflection may call it.
        if (Modifier.isPublic(m.getDeclaringClass().getModifiers())) return m;
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            Method found = accessibleIn(k, m);
            if (found != null) return found;
        }
        // When no public declarer is found, the method is kept as it is; invoke then tries
        // setAccessible on it.
        return m;
    }

    private static Method accessibleIn(Class<?> k, Method m) {
        try {
            if (Modifier.isPublic(k.getModifiers())) return k.getMethod(m.getName(), m.getParameterTypes());
        } catch (NoSuchMethodException ignored) {
        }
        // Interfaces are searched depth first, superinterfaces included.
        for (Class<?> i : k.getInterfaces()) {
            Method found = accessibleIn(i, m);
            if (found != null) return found;
        }
        return null;
    }

    private static String capitalize(String name) {
        // absolutePath becomes AbsolutePath; an empty name stays empty.
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /** Calls the method or constructor whose parameters fit the arguments best. */
    private static Varargs invoke(Object target, List<Member> candidates, Varargs args) {
        Member best = null;
        int bestScore = Integer.MAX_VALUE;
        for (Member m : candidates) {
            int s = score(m, args);
            // The lowest score wins; on a tie the earlier candidate stays, because the test is
            // strict.
            if (s >= 0 && s < bestScore) {
                best = m;
                bestScore = s;
            }
        }
        // The message names the first candidate, which shares its name with the rest.
        if (best == null) throw new LuaError("no method fits " + (candidates.isEmpty() ? "the name" : candidates.get(0).getName()) + " with " + args.narg() + " arguments");
        Class<?>[] types = params(best);
        Object[] values = new Object[types.length];
        // A varargs method gets a packed array unless the argument count matches and the last
        // argument already fits the array type. String.format("%d", 5) packs 5 into Object[]{5},
        // because a number does not fit Object[].
        boolean varArgs = isVarArgs(best) && !(args.narg() == types.length && score(args.arg(types.length), types[types.length - 1]) >= 0);
        for (int i = 0; i < types.length; i++) {
            if (varArgs && i == types.length - 1) {
                Class<?> component = types[i].getComponentType();
                // Never negative: format("x") with no extra arguments passes an empty array.
                Object rest = Array.newInstance(component, Math.max(0, args.narg() - i));
                for (int j = 0; j < Array.getLength(rest); j++) Array.set(rest, j, toJava(args.arg(i + j + 1), component));
                values[i] = rest;
            } else {
                values[i] = toJava(args.arg(i + 1), types[i]);
            }
        }
        try {
            if (best instanceof Constructor) return toLua(((Constructor<?>) best).newInstance(values));
            Method method = (Method) best;
            try {
                // Refused access is ignored and the call is tried as it is.
                method.setAccessible(true);
            } catch (RuntimeException ignored) {
            }
            Object result = method.invoke(target, values);
            // A void method returns no Lua values; a null result becomes nil.
            return method.getReturnType() == void.class ? LuaValue.NONE : toLua(result);
        } catch (InvocationTargetException e) {
            // An exception thrown by the Java code is reported by its own description, not the
            // reflective wrapper's.
            throw new LuaError(e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new LuaError(e.toString());
        }
    }

    private static Class<?>[] params(Member m) {
        return m instanceof Method ? ((Method) m).getParameterTypes() : ((Constructor<?>) m).getParameterTypes();
    }

    private static boolean isVarArgs(Member m) {
        return m instanceof Method ? ((Method) m).isVarArgs() : ((Constructor<?>) m).isVarArgs();
    }

    /** Lower is a better fit, -1 does not fit. */
    private static int score(Member m, Varargs args) {
        Class<?>[] types = params(m);
        int n = args.narg(), total = 0;
        boolean varArgs = isVarArgs(m);
        // The counts must match, or a varargs method may take one argument fewer (no extra
        // arguments) or any number more.
        if (n != types.length && !(varArgs && n >= types.length - 1)) return -1;
        for (int i = 0; i < n; i++) {
            // Arguments past the fixed ones are scored against the array type, then against its
            // component.
            Class<?> t = i < types.length ? types[i] : types[types.length - 1];
            int s = score(args.arg(i + 1), t);
            if (s < 0 && varArgs && i >= types.length - 1) s = score(args.arg(i + 1), types[types.length - 1].getComponentType());
            if (s < 0) return -1;
            total += s;
        }
        // Varargs costs 1 more, so a fixed overload with an equal fit wins.
        return total + (varArgs ? 1 : 0);
    }

    private static int score(LuaValue v, Class<?> t) {
        Class<?> b = box(t);
        switch (v.type()) {
            case LuaValue.TNIL:
                // nil fits any reference type at cost 1 and no primitive.
                return t.isPrimitive() ? -1 : 1;
            case LuaValue.TBOOLEAN:
                return b == Boolean.class ? 0 : b.isAssignableFrom(Boolean.class) ? 2 : -1;
            case LuaValue.TNUMBER:
                // Lua 3 scores 0 for int and 1 for double, while 3.5 scores 3 for int and 0 for
                // double, so m(int) and m(double) each win for their own kind of number.
                if (b == Integer.class || b == Long.class) return v.isinttype() ? 0 : 3;
                if (b == Double.class || b == Float.class) return v.isinttype() ? 1 : 0;
                if (b == Short.class || b == Byte.class) return 2;
                // Number, Object and other supertypes of Integer take a number at cost 2.
                return b.isAssignableFrom(Integer.class) ? 2 : -1;
            case LuaValue.TSTRING:
                if (b == String.class || b == CharSequence.class) return 0;
                // A char parameter needs a one-character string.
                if (b == Character.class) return v.length() == 1 ? 1 : -1;
                return b.isAssignableFrom(String.class) ? 2 : -1;
            case LuaValue.TUSERDATA:
                Object o = v.touserdata();
                // The exact class costs 0 and a subclass or implementation costs 1; primitives
                // compare with their boxes, so an Integer userdata fits int.
                return b.isInstance(o) ? (o.getClass() == b ? 0 : 1) : -1;
            case LuaValue.TFUNCTION:
                return t.isInterface() ? 1 : -1;
            case LuaValue.TTABLE:
                // Tables fit arrays, at lower cost, and interfaces; functions fit interfaces only.
                return t.isArray() ? 1 : t.isInterface() ? 2 : -1;
            default:
                // Any other Lua type fits only Object.
                return b == Object.class ? 3 : -1;
        }
    }

    static Object toJava(LuaValue v, Class<?> t) {
        Class<?> b = box(t);
        switch (v.type()) {
            case LuaValue.TNIL:
                // nil becomes false for boolean, 0 of the type for other primitives, and null
                // otherwise.
                return t == boolean.class ? Boolean.FALSE : t.isPrimitive() ? toJava(LuaValue.ZERO, t) : null;
            case LuaValue.TBOOLEAN:
                return v.toboolean();
            case LuaValue.TNUMBER:
                if (b == Integer.class) return v.toint();
                if (b == Long.class) return v.tolong();
                if (b == Double.class) return v.todouble();
                if (b == Float.class) return (float) v.todouble();
                if (b == Short.class) return v.toshort();
                if (b == Byte.class) return v.tobyte();
                // A number given for a char is taken as a character code: 65 becomes 'A'.
                if (b == Character.class) return (char) v.toint();
                if (!v.isinttype()) return v.todouble();
                long l = v.tolong();
                // For Object and other untyped targets, integers box as Integer when they fit in
                // int and as Long otherwise, and the rest as Double: 5 gives Integer 5, 2.5 gives
                // Double 2.5.
                return l == (int) l ? (Object) (int) l : (Object) l;
            case LuaValue.TSTRING:
                return b == Character.class ? v.tojstring().charAt(0) : v.tojstring();
            case LuaValue.TUSERDATA:
                return v.touserdata();
            case LuaValue.TTABLE:
                // A table for a non-array type falls through to the interface case, and anything
                // not converted by then is returned as the LuaValue itself.
                if (t.isArray()) return toArray((LuaTable) v, t.getComponentType());
            case LuaValue.TFUNCTION:
                if (t.isInterface()) return proxy(v, t);
            default:
                return v;
        }
    }

    private static Object toArray(LuaTable table, Class<?> component) {
        Object array = Array.newInstance(component, table.length());
        // Lua keys 1 to n fill Java indexes 0 to n-1, with n the table length as LuaJ computes it.
        for (int i = 0; i < table.length(); i++) Array.set(array, i, toJava(table.get(i + 1), component));
        return array;
    }

    /** The interface implemented by a Lua function (every method) or a table of functions by method name. */
    private static Object proxy(LuaValue lua, Class<?> type) {
        return Proxy.newProxyInstance(LuaJava.class.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object's methods stay in Java: equals and hashCode use identity, and toString gives
            // the Lua value's text.
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return lua.tojstring();
                }
            }
            // A function implements every method; a table is looked up by method name, and a
            // missing entry returns nil.
            LuaValue f = lua.isfunction() ? lua : lua.get(method.getName());
            LuaValue[] luaArgs = new LuaValue[args == null ? 0 : args.length];
            for (int i = 0; i < luaArgs.length; i++) luaArgs[i] = toLua(args[i]);
            LuaValue result = f.isnil() ? LuaValue.NIL : f.invoke(LuaValue.varargsOf(luaArgs)).arg1();
            // The Lua result is converted to the return type, so nil becomes false, 0 or null.
            return method.getReturnType() == void.class ? null : toJava(result, method.getReturnType());
        });
    }

    private static Class<?> box(Class<?> t) {
        // Primitive types map to their wrappers for the fit checks; reference types come back
        // unchanged.
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == boolean.class) return Boolean.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        if (t == char.class) return Character.class;
        return t;
    }
}
