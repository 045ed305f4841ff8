package com.pririvex.core.codec;

import static com.pririvex.core.codec.CodeWriter.ALPHA;

import com.pririvex.core.codec.CodecResult.Warning;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.util.Argb;

import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads share codes: the mod's own {@code CCX} codes (layout in {@link CodeWriter}) and the other
 * game's codes through {@link ValorantCodec}.
 */
public final class CodeReader {
    private static final Pattern FIELD = Pattern.compile("[0-9A-Za-z.\\-]{1,12}");
    /** A plain decimal, as both code formats write numbers. */
    static final Pattern DECIMAL = Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)");
    private static final Pattern HEX4 = Pattern.compile("[0-9A-F]{4}");

    private CodeReader() {}

    /**
     * Drops whitespace, line breaks and invisible format characters that chat and copying add;
     * case and everything else stay. Null gives "".
     */
    public static String normalize(String raw) {
        if (raw == null) return "";
        StringBuilder sb = new StringBuilder(raw.length());
        raw.codePoints().filter(c -> !Character.isWhitespace(c) && !Character.isSpaceChar(c)
                && Character.getType(c) != Character.FORMAT).forEach(sb::appendCodePoint);
        return sb.toString();
    }

    /** Decodes a CCX or Valorant code; never throws, failures carry a short reason. */
    public static CodecResult decodeAny(String code) {
        String c = normalize(code);
        try {
            if (c.isEmpty()) return CodecResult.fail("empty code");
            if (c.startsWith("CCX")) return decodeCcx(c);
            if (ValorantCodec.looksLikeValorantCode(c)) return ValorantCodec.decode(c);
            return CodecResult.fail("unknown format");
        } catch (RuntimeException e) {
            return CodecResult.fail("unreadable code");
        }
    }

    private static CodecResult decodeCcx(String code) {
        int end = code.lastIndexOf(";~");
        if (end < 0 || code.length() != end + 6) return CodecResult.fail("truncated code");
        String body = code.substring(0, end);
        if (!HEX4.matcher(code.substring(end + 2)).matches()
                || Integer.parseInt(code.substring(end + 2), 16) != CodeWriter.crc16(body)) {
            return CodecResult.fail("checksum mismatch");
        }
        if (!body.equals(CodeWriter.PREFIX) && !body.startsWith(CodeWriter.PREFIX + ";")) {
            return CodecResult.fail("unknown version");
        }
        Object[] root = (Object[]) explode(CrosshairProfile.DEFAULT);
        List<Warning> warnings = new ArrayList<>();
        String[] fields = body.length() > 4 ? body.substring(5).split(";", -1) : new String[0];
        for (String f : fields) {
            if (!FIELD.matcher(f).matches()) return CodecResult.fail("malformed field");
            apply(root, f, warnings);
        }
        return CodecResult.ok((CrosshairProfile) implode(root, CrosshairProfile.class, CrosshairProfile.class), warnings);
    }

    /** Follows one field's path from the profile and sets (or, for text, appends) its value. */
    @SuppressWarnings("unchecked")
    private static void apply(Object[] root, String field, List<Warning> warnings) {
        Object node = root;
        Class<?> type = CrosshairProfile.class;
        boolean inList = false;
        for (int p = 0; p < field.length(); ) {
            char ch = field.charAt(p++);
            if (inList) {
                List<Object> list = (List<Object>) node;
                int i = ALPHA.indexOf(ch);
                while (list.size() <= i && CodeWriter.template(type, list.size()) != null) {
                    list.add(explode(CodeWriter.template(type, list.size())));
                }
                if (i >= list.size()) break;
                node = list.get(i);
                inList = false;
                continue;
            }
            RecordComponent[] comps = CodeWriter.comps(type);
            int i = ch - 'a';
            if (i < 0 || i >= comps.length) break;
            Class<?> next = comps[i].getType();
            Object[] values = (Object[]) node;
            if (!next.isRecord() && next != List.class) {
                Object v = parse(next, comps[i].getName(), field.substring(p));
                if (v == null) {
                    warnings.add(new Warning(Warning.Kind.INVALID_VALUE, field.substring(0, p), field.substring(p)));
                } else {
                    values[i] = next == String.class ? values[i] + (String) v : v;
                }
                return;
            }
            node = values[i];
            inList = next == List.class;
            type = inList ? CodeWriter.elementType(comps[i].getGenericType()) : next;
        }
        warnings.add(new Warning(Warning.Kind.UNKNOWN_FIELD, field, ""));
    }

    /** The value of a leaf of {@code type}, or null when the text is not one. */
    private static Object parse(Class<?> type, String name, String s) {
        if (type == String.class) return unescape(s);
        if (type == boolean.class) return s.equals("1") ? Boolean.TRUE : s.equals("0") ? Boolean.FALSE : null;
        if (type.isEnum()) {
            Object[] all = type.getEnumConstants();
            return s.matches("\\d{1,3}") && Integer.parseInt(s) < all.length ? all[Integer.parseInt(s)] : null;
        }
        if (type == int.class && CodeWriter.isColour(name)) {
            return Argb.isHex(s) ? Argb.fromHexOr(s, 0) : null;
        }
        Integer raw = s.startsWith("x") ? bits(s) : null;
        if (type == int.class) {
            return raw != null ? raw : s.matches("-?\\d{1,9}") ? Integer.valueOf(s) : null;
        }
        if (raw != null) return Float.intBitsToFloat(raw);
        return DECIMAL.matcher(s).matches() ? Float.parseFloat(s) : null;
    }

    private static Integer bits(String s) {
        if (s.length() != 7) return null;
        int v = 0;
        for (int i = 1; i < 7; i++) {
            int d = ALPHA.indexOf(s.charAt(i));
            if (d < 0) return null;
            v = v << 6 | d;
        }
        return v;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '.') {
                sb.append(c == '-' ? '_' : c);
                continue;
            }
            if (i + 1 >= s.length()) return null;
            int k = CodeWriter.SHORT_CODES.indexOf(s.charAt(i + 1));
            if (k >= 0) {
                sb.append(CodeWriter.SHORT_CHARS.charAt(k));
                i++;
            } else if (i + 5 <= s.length() && HEX4.matcher(s.substring(i + 1, i + 5)).matches()) {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                return null;
            }
        }
        return sb.toString();
    }

    /** A record as a mutable array of its components, lists as mutable lists, recursively. */
    private static Object explode(Object v) {
        if (v instanceof Record r) {
            RecordComponent[] comps = CodeWriter.comps(r.getClass());
            Object[] out = new Object[comps.length];
            for (int i = 0; i < comps.length; i++) out[i] = explode(CodeWriter.get(r, comps[i]));
            return out;
        }
        if (v instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object e : list) out.add(explode(e));
            return out;
        }
        return v;
    }

    private static Object implode(Object node, Class<?> type, Type generic) {
        if (type.isRecord()) {
            RecordComponent[] comps = CodeWriter.comps(type);
            Object[] values = (Object[]) node;
            Object[] args = new Object[comps.length];
            Class<?>[] types = new Class<?>[comps.length];
            for (int i = 0; i < comps.length; i++) {
                types[i] = comps[i].getType();
                args[i] = implode(values[i], types[i], comps[i].getGenericType());
            }
            try {
                return type.getDeclaredConstructor(types).newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        if (type == List.class) {
            Class<?> el = CodeWriter.elementType(generic);
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) node) out.add(implode(e, el, el));
            return out;
        }
        return node;
    }
}
