// Stands in for AndroLua's com.luajava.LuaTable (not served by any registry): a Lua table seen from Java as a Map.
// Lua runs on LuaJ; toJava turns a LuaJ value (tables included, recursively) into plain Java objects.
package com.luajava;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LuaTable extends LinkedHashMap<Object, Object> {

  public LuaTable() {
  }

  public LuaTable(org.luaj.vm2.LuaTable table) {
    this(table, new IdentityHashMap<>());
  }

  private LuaTable(org.luaj.vm2.LuaTable table, Map<LuaValue, Object> seen) {
    seen.put(table, this);
    LuaValue key = LuaValue.NIL;
    for (Varargs next; !(next = table.next(key)).arg1().isnil(); ) {
      key = next.arg1();
      put(toJava(key, seen), toJava(next.arg(2), seen));
    }
  }

  /** nil, booleans, numbers (Long or Double), strings, tables (LuaTable) and userdata become Java values. */
  public static Object toJava(LuaValue value) {
    return toJava(value, new IdentityHashMap<>());
  }

  private static Object toJava(LuaValue value, Map<LuaValue, Object> seen) {
    switch (value.type()) {
      case LuaValue.TNIL: return null;
      case LuaValue.TBOOLEAN: return value.toboolean();
      case LuaValue.TNUMBER: return value.isinttype() ? (Object) value.tolong() : (Object) value.todouble();
      case LuaValue.TSTRING: return value.tojstring();
      case LuaValue.TUSERDATA: return value.touserdata();
      case LuaValue.TTABLE:
        Object done = seen.get(value);
        return done != null ? done : new LuaTable((org.luaj.vm2.LuaTable) value, seen);
      default: return value;
    }
  }
}
