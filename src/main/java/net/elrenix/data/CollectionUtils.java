/*
 * Static helpers for object arrays, lists and strings. They cover lookup by equality, copying an
 * array or one element into a new growable list, joining items with newlines, lowercase hex MD5 of
 * UTF-8 text, and choosing the first non-null of two values. They share no state, and contains
 * works through indexOf.
 */
package net.elrenix.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionUtils {
    public static boolean contains(Object what, Object[] array) {
        return CollectionUtils.indexOf(what, array) != -1;
    }

    /**
     * Returns a new ArrayList, so unlike Arrays.asList the result can grow and does not write
     * through to the array.
     */
    public static <T> List<T> toList(T[] array) {
        ArrayList<T> list = new ArrayList<>();
        Collections.addAll(list, array);
        return list;
    }

    /**
     * Puts a newline only between items, never after the last. For example, ["a", 2] gives "a\n2",
     * an empty list gives "", and a null item is appended as "null".
     */
    public static String joinLines(List list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            sb.append(obj);
            sb.append(i == list.size() - 1 ? "" : "\n");
        }
        return sb.toString();
    }

    /**
     * Calls equals on each non-null element, so null slots are skipped and searching for null
     * finds nothing under the equals contract. The first match wins, so duplicates report their
     * lowest index.
     */
    public static int indexOf(Object what, Object[] array) {
        for (int i = 0; i < array.length; i++) {
            Object object = array[i];
            if (object != null && object.equals(what)) {
                return i;
            }
        }
        return -1;
    }

    public static <T> List<T> singletonList(T element) {
        ArrayList<T> list = new ArrayList<>();
        list.add(element);
        return list;
    }

    /**
     * Gives null when the MD5 algorithm is unavailable; otherwise 32 hex characters, two per
     * digest byte.
     */
    public static String md5Hex(String data) {
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            bytes = digest.digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder builder = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Masking makes the byte unsigned, so -1 becomes 255 and prints as "ff" rather than a
            // sign-extended value.
            int temp = b & 0xff;
            // Pads single-digit values, so 0x0a becomes "0a" and every byte keeps a width of two.
            if (temp < 0x10) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(temp));
        }
        return builder.toString();
    }

    /**
     * Return 'first' if it is not null, otherwise 'second'.
     */
    public static <T> T firstNonNull(T first, T second) {
        if (first != null) {
            return first;
        } else {
            return second;
        }
    }
}
