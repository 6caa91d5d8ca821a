// Stand-in for the app's server (com.sylavex.study.resources): a tiny JSON writer and reader.
// Objects are Json.Obj (a LinkedHashMap), arrays ArrayList, numbers Long or Double, JSON null is Java null.
package studyserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializes maps, collections, numbers, booleans and null to JSON text, quoting anything else
 * through its toString, and parses text back by recursive descent over one string with a shared
 * cursor i. parse makes one reader per call, reads a single value and rejects anything after it
 * except whitespace. Objects come back as Obj, arrays as ArrayList, numbers matching -?digits as
 * Long and other numbers as Double. Obj's with(...) changes the object in place and returns it.
 */
final class Json {
    /** A JSON object: a data row or a response object, keys in insertion order. */
    @SuppressWarnings("serial")
    static final class Obj extends LinkedHashMap<String, Object> {
        static Obj of(Object... kv) {
            Obj m = new Obj();
            for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
            return m;
        }

        /** The value as text, null for JSON null or a missing key. */
        String s(String key) { return get(key) == null ? null : get(key).toString(); }

        boolean flag(String key) { return Boolean.TRUE.equals(get(key)); }

        long num(String key) { return ((Number) get(key)).longValue(); }

        /** A new object with just these keys (JSON null where absent). */
        Obj pick(String... keys) {
            Obj m = new Obj();
            for (String k : keys) m.put(k, get(k));
            return m;
        }

        Obj with(Object... kv) { return with(of(kv)); }

        Obj with(Map<String, Object> more) {
            putAll(more);
            return this;
        }
    }

    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        write(v, sb);
        return sb.toString();
    }

    private static void write(Object v, StringBuilder sb) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map || v instanceof Collection) {
            boolean map = v instanceof Map;
            String sep = "";
            sb.append(map ? '{' : '[');
            for (Object o : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                sb.append(sep);
                sep = ",";
                if (map) {
                    quote(String.valueOf(((Map.Entry<?, ?>) o).getKey()), sb);
                    sb.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                write(o, sb);
            }
            sb.append(map ? '}' : ']');
        } else {
            quote(v.toString(), sb);
        }
    }

    private static void quote(String text, StringBuilder sb) {
        sb.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    static Object parse(String text) {
        Json r = new Json(text);
        Object v = r.value();
        if (r.skip() < text.length()) throw r.error("trailing text");
        return v;
    }

    private IllegalArgumentException error(String what) { return new IllegalArgumentException("JSON: " + what + " at offset " + i); }

    private int skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private boolean eat(char c) {
        if (skip() >= s.length() || s.charAt(i) != c) return false;
        i++;
        return true;
    }

    private void expect(char c) {
        if (!eat(c)) throw error("expected '" + c + "'");
    }

    private Object value() {
        if (skip() >= s.length()) throw error("unexpected end");
        char c = s.charAt(i);
        if (eat('{')) {
            Obj m = new Obj();
            if (eat('}')) return m;
            do {
                skip();
                String k = string();
                expect(':');
                m.put(k, value());
            } while (eat(','));
            expect('}');
            return m;
        }
        if (eat('[')) {
            List<Object> a = new ArrayList<>();
            if (eat(']')) return a;
            do a.add(value()); while (eat(','));
            expect(']');
            return a;
        }
        if (c == '"') return string();
        for (Object literal : new Object[] {true, false, null}) {
            String word = String.valueOf(literal);
            if (s.startsWith(word, i)) {
                i += word.length();
                return literal;
            }
        }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error("unexpected '" + c + "'");
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private String string() {
        if (i >= s.length() || s.charAt(i) != '"') throw error("expected a string");
        StringBuilder sb = new StringBuilder();
        while (++i < s.length()) {
            char c = s.charAt(i);
            if (c == '"') {
                i++;
                return sb.toString();
            }
            if (c == '\\' && ++i < s.length()) {
                c = s.charAt(i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else if ("nrtbf".indexOf(c) >= 0) {
                    c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
                }
            }
            sb.append(c);
        }
        throw error("unterminated string");
    }
}
