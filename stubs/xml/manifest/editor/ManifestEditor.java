// Stands in for xml.manifest.editor.ManifestEditor (not served by any registry): reads a binary (AXML)
// AndroidManifest.xml, sets app name, package, version, permissions and attribute values, and writes it back.
package xml.manifest.editor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ManifestEditor {
  private static final String ANDROID = "http://schemas.android.com/apk/res/android";
  private static final int STRING = 0x03, INT_DEC = 0x10;
  private static final int START = 0x102, END = 0x103, CDATA = 0x104;
  private static final List<String> COMPONENTS =
      Arrays.asList("application", "activity", "activity-alias", "service", "receiver", "provider");
  private final List<Node> nodes = new ArrayList<>();
  private byte[] output;

  private static class Attr {
    String ns, name, raw, str;
    int resId, type, data;
  }

  /** A namespace (ns = prefix, name = uri), element (ns, name, attrs) or text (name = text) chunk. */
  private static class Node {
    int type, line, dataType, data;
    String comment, ns, name, str;
    List<Attr> attrs = new ArrayList<>();
  }

  public ManifestEditor(File file) throws IOException {
    ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
    if (in.getShort(0) != 3) throw new IOException("not a binary XML file: " + file);
    List<String> strings = new ArrayList<>();
    int[] ids = new int[0];
    for (int pos = in.getShort(2); pos < in.getInt(4); pos += in.getInt(pos + 4)) {
      int type = in.getShort(pos) & 0xffff, header = in.getShort(pos + 2);
      if (type == 0x001) {
        readStrings(in, pos, strings);
      } else if (type == 0x180) {
        ids = new int[(in.getInt(pos + 4) - header) / 4];
        for (int i = 0; i < ids.length; i++) ids[i] = in.getInt(pos + header + 4 * i);
      } else if (type >= 0x100 && type <= CDATA) {
        Node n = new Node();
        n.type = type;
        n.line = in.getInt(pos + 8);
        n.comment = get(strings, in.getInt(pos + 12));
        int p = pos + header;
        n.ns = type == CDATA ? null : get(strings, in.getInt(p));
        n.name = get(strings, in.getInt(type == CDATA ? p : p + 4));
        if (type == CDATA) {
          n.dataType = in.get(p + 7) & 0xff;
          n.data = in.getInt(p + 8);
          n.str = n.dataType == STRING ? strings.get(n.data) : null;
        }
        for (int i = 0; type == START && i < in.getShort(p + 12); i++) {
          int a = p + in.getShort(p + 8) + i * in.getShort(p + 10);
          Attr attr = new Attr();
          attr.ns = get(strings, in.getInt(a));
          int name = in.getInt(a + 4);
          attr.name = strings.get(name);
          attr.resId = name < ids.length ? ids[name] : 0;
          attr.raw = get(strings, in.getInt(a + 8));
          attr.type = in.get(a + 15) & 0xff;
          attr.data = in.getInt(a + 16);
          attr.str = attr.type == STRING ? strings.get(attr.data) : null;
          n.attrs.add(attr);
        }
        nodes.add(n);
      }
    }
  }

  private static void readStrings(ByteBuffer in, int pos, List<String> strings) {
    int count = in.getInt(pos + 8), start = pos + in.getInt(pos + 20);
    boolean utf8 = (in.getInt(pos + 16) & 0x100) != 0;
    for (int i = 0; i < count; i++) {
      int p = start + in.getInt(pos + in.getShort(pos + 2) + 4 * i);
      if (utf8) {
        p += (in.get(p) & 0x80) != 0 ? 2 : 1;
        int len = in.get(p++) & 0xff;
        if ((len & 0x80) != 0) len = ((len & 0x7f) << 8) | (in.get(p++) & 0xff);
        strings.add(new String(in.array(), p, len, StandardCharsets.UTF_8));
      } else {
        int len = in.getShort(p) & 0xffff;
        if ((len & 0x8000) != 0) len = ((len & 0x7fff) << 16) | (in.getShort(p += 2) & 0xffff);
        strings.add(new String(in.array(), p + 2, len * 2, StandardCharsets.UTF_16LE));
      }
    }
  }

  private static String get(List<String> strings, int index) {
    return index < 0 ? null : strings.get(index);
  }

  private Node element(String name) {
    for (Node n : nodes) if (n.type == START && name.equals(n.name)) return n;
    return null;
  }

  private static Attr find(Node n, String name, boolean android) {
    for (Attr a : n.attrs) {
      if (a.name.equals(name) && (android ? ANDROID.equals(a.ns) : a.ns == null)) return a;
    }
    return null;
  }

  private static void setString(Attr a, String value) {
    a.type = STRING;
    a.str = a.raw = value;
  }

  /** Finds or adds (in resource id order, as aapt writes them) the attribute, then gives it the value. */
  private static Attr attr(Node n, String name, int resId) {
    Attr a = find(n, name, resId != 0);
    if (a != null) return a;
    a = new Attr();
    a.ns = resId != 0 ? ANDROID : null;
    a.name = name;
    a.resId = resId;
    int at = 0;
    while (at < n.attrs.size() && resId != 0 && n.attrs.get(at).resId != 0 && n.attrs.get(at).resId < resId) at++;
    if (resId == 0) at = n.attrs.size();
    n.attrs.add(at, a);
    return a;
  }

  /** Sets the application label, and every other label that had the same value. */
  public void setAppName(String name) {
    Attr old = attr(element("application"), "label", android.R.attr.label);
    int type = old.type, data = old.data;
    String str = old.str;
    for (Node n : nodes) {
      Attr a = n.type == START ? find(n, "label", true) : null;
      if (a != null && a.type == type && a.data == data && Objects.equals(a.str, str)) setString(a, name);
    }
    setString(old, name);
  }

  /** Sets the package; class names written relative to the old package are made absolute first. */
  public void setPackageName(String packageName) {
    Attr pkg = attr(element("manifest"), "package", 0);
    for (Node n : nodes) {
      if (n.type != START || !COMPONENTS.contains(n.name)) continue;
      for (Attr a : n.attrs) {
        if (ANDROID.equals(a.ns) && a.type == STRING && (a.name.equals("name") || a.name.equals("targetActivity"))) {
          if (a.str.startsWith(".")) setString(a, pkg.str + a.str);
          else if (!a.str.contains(".")) setString(a, pkg.str + "." + a.str);
        }
      }
    }
    setString(pkg, packageName);
  }

  public void setVersionCode(int versionCode) {
    Attr a = attr(element("manifest"), "versionCode", android.R.attr.versionCode);
    a.type = INT_DEC;
    a.data = versionCode;
    a.raw = a.str = null;
  }

  public void setVersionName(String versionName) {
    setString(attr(element("manifest"), "versionName", android.R.attr.versionName), versionName);
  }

  /** Replaces the android.permission.* uses-permission entries with the given ones. */
  public void setPermissions(String[] permissions) {
    int at = -1;
    for (int i = 0; i < nodes.size(); i++) {
      Node n = nodes.get(i);
      Attr a = n.type == START && "uses-permission".equals(n.name) ? find(n, "name", true) : null;
      if (a != null && a.str != null && a.str.startsWith("android.permission.")) {
        nodes.subList(i, i + 2).clear();
        if (at < 0) at = i;
        i--;
      }
    }
    if (at < 0) at = nodes.indexOf(element("application"));
    int line = nodes.get(at).line;
    for (String permission : permissions) {
      Node start = new Node(), end = new Node();
      start.type = START;
      end.type = END;
      start.name = end.name = "uses-permission";
      start.line = end.line = line;
      setString(attr(start, "name", android.R.attr.name), permission);
      nodes.add(at++, start);
      nodes.add(at++, end);
    }
  }

  /** For each i, an attribute called names[i] whose string value is oldValues[i] gets newValues[i]. */
  public void replaceAttributeValues(String[] names, String[] oldValues, String[] newValues) {
    for (Node n : nodes) {
      for (Attr a : n.attrs) {
        for (int i = 0; i < names.length; i++) {
          if (a.name.equals(names[i]) && a.type == STRING && oldValues[i].equals(a.str)) setString(a, newValues[i]);
        }
      }
    }
  }

  /** Encodes the edited document; writeTo then writes it. */
  public void commit() {
    List<String> pool = new ArrayList<>();
    Map<Integer, Integer> idNames = new LinkedHashMap<>();
    for (Node n : nodes) {
      for (Attr a : n.attrs) {
        if (a.resId != 0 && !idNames.containsKey(a.resId)) {
          idNames.put(a.resId, pool.size());
          pool.add(a.name);
        }
      }
    }
    Map<String, Integer> index = new HashMap<>();
    Out body = new Out();
    for (Node n : nodes) {
      body.int16(n.type).int16(16).int32(n.type == START ? 36 + 20 * n.attrs.size() : n.type == CDATA ? 28 : 24);
      body.int32(n.line).int32(idx(pool, index, n.comment));
      if (n.type == CDATA) {
        body.int32(idx(pool, index, n.name)).int16(8).int16(n.dataType << 8).int32(n.dataType == STRING ? idx(pool, index, n.str) : n.data);
        continue;
      }
      body.int32(idx(pool, index, n.ns)).int32(idx(pool, index, n.name));
      if (n.type != START) continue;
      int id = 0, cls = 0, style = 0;
      for (int i = 0; i < n.attrs.size(); i++) {
        Attr a = n.attrs.get(i);
        if (a.resId == android.R.attr.id) id = i + 1;
        if (a.ns == null && a.name.equals("class")) cls = i + 1;
        if (a.ns == null && a.name.equals("style")) style = i + 1;
      }
      body.int16(20).int16(20).int16(n.attrs.size()).int16(id).int16(cls).int16(style);
      for (Attr a : n.attrs) {
        body.int32(idx(pool, index, a.ns)).int32(a.resId != 0 ? idNames.get(a.resId) : idx(pool, index, a.name));
        body.int32(idx(pool, index, a.raw)).int16(8).int16(a.type << 8).int32(a.type == STRING ? idx(pool, index, a.str) : a.data);
      }
    }
    Out chars = new Out();
    Out offsets = new Out();
    for (String s : pool) {
      offsets.int32(chars.size());
      if (s.length() > 0x7fff) chars.int16(0x8000 | s.length() >>> 16);
      chars.int16(s.length() & 0xffff);
      for (char c : s.toCharArray()) chars.int16(c);
      chars.int16(0);
    }
    while (chars.size() % 4 != 0) chars.write(0);
    int poolSize = 28 + offsets.size() + chars.size(), mapSize = 8 + 4 * idNames.size();
    Out out = new Out();
    out.int16(0x0003).int16(8).int32(8 + poolSize + mapSize + body.size());
    out.int16(0x0001).int16(28).int32(poolSize).int32(pool.size()).int32(0).int32(0).int32(28 + offsets.size()).int32(0);
    out.write(offsets.toByteArray(), 0, offsets.size());
    out.write(chars.toByteArray(), 0, chars.size());
    out.int16(0x0180).int16(8).int32(mapSize);
    for (int resId : idNames.keySet()) out.int32(resId);
    out.write(body.toByteArray(), 0, body.size());
    output = out.toByteArray();
  }

  private static int idx(List<String> pool, Map<String, Integer> index, String s) {
    if (s == null) return -1;
    return index.computeIfAbsent(s, k -> {
      pool.add(k);
      return pool.size() - 1;
    });
  }

  /** Writes what commit encoded and closes the stream. */
  public void writeTo(OutputStream out) throws IOException {
    try (OutputStream o = out) {
      o.write(output);
    }
  }

  private static class Out extends ByteArrayOutputStream {
    Out int16(int v) {
      write(v);
      write(v >> 8);
      return this;
    }

    Out int32(int v) {
      return int16(v).int16(v >> 16);
    }
  }
}
