// Stand-in for the app's web API backend, which cannot be had here: the small JSON reader and
// writer the API stand-in (ApiServer) uses for its data file and its answers. JDK only, so it
// works inside and outside a Robolectric sandbox.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Parses JSON into Map (objects, keys in order), List, String, Long, Double, Boolean or null. */
    static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        if (p.skip() < p.s.length()) throw p.fail("trailing text");
        return v;
    }

    /** Builds an object from key, value pairs, e.g. obj("id", 5, "name", "Alice"). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    static String write(Object v) {
        return write(new StringBuilder(), v).toString();
    }

    private static StringBuilder write(StringBuilder b, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Map || v instanceof Iterable) {
            boolean map = v instanceof Map, first = true;
            b.append(map ? '{' : '[');
            for (Object o : map ? ((Map<?, ?>) v).entrySet() : (Iterable<?>) v) {
                if (!first) b.append(',');
                first = false;
                if (map) {
                    quote(b, ((Map.Entry<?, ?>) o).getKey().toString());
                    b.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                write(b, o);
            }
            b.append(map ? '}' : ']');
        } else {
            quote(b, v.toString());
        }
        return b;
    }

    private static void quote(StringBuilder b, String t) {
        b.append('"');
        for (char c : t.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    private Object value() {
        if (skip() >= s.length()) throw fail("unexpected end");
        char c = s.charAt(i);
        if (c == '{' || c == '[') {
            boolean map = c == '{';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            i++;
            if (!next(map ? '}' : ']')) {
                do {
                    if (map) {
                        skip();
                        String k = string();
                        skip();
                        expect(':');
                        m.put(k, value());
                    } else {
                        l.add(value());
                    }
                } while (next(','));
                expect(map ? '}' : ']');
            }
            return map ? m : l;
        }
        if (c == '"') return string();
        for (Object literal : new Object[] {true, false, null}) {
            if (s.startsWith(String.valueOf(literal), i)) {
                i += String.valueOf(literal).length();
                return literal;
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String num = s.substring(start, i);
        if (num.isEmpty()) throw fail("unexpected '" + c + "'");
        // Only an optional minus followed by digits gives a Long, so 5 reads as Long 5 while 5.0
        // or 5e0 read as Double 5.0, a split that standard JSON does not make.
        return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') {
                b.append(c);
            } else if ((c = s.charAt(i++)) == 'u') {
                b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                i += 4;
            } else {
                int k = "ntrbf".indexOf(c);
                b.append(k < 0 ? c : "\n\t\r\b\f".charAt(k));
            }
        }
        return b.toString();
    }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private boolean next(char c) {
        if (skip() < s.length() && s.charAt(i) == c) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!next(c)) throw fail("expected '" + c + "'");
    }

    private IllegalArgumentException fail(String why) {
        return new IllegalArgumentException("JSON: " + why + " at " + i);
    }
}
