package com.pririvex.core.codec;

import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.util.Argb;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.RecordComponent;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the mod's share code.
 *
 * <p>Layout: {@code CCX1}, then one {@code ;field} per value that differs from
 * {@link CrosshairProfile#DEFAULT}, then {@code ;~} and the CRC-16/CCITT-FALSE (poly 0x1021, init
 * 0xFFFF) of everything before {@code ;~} as four uppercase hex digits. A field is at most 12
 * characters of {@code [0-9A-Za-z.-]}: a path, then the value. The path walks the model's records
 * from the profile down: a record component is {@code 'a'} plus its index in the record's
 * declaration order, a list element its index in {@link #ALPHA}. So {@code bb7} is base colorIndex
 * 7 and {@code ba1d4} base, groups, outer group, length 4. Values: booleans {@code 1}/{@code 0};
 * enums their index; colours (int components named {@code color...} or {@code ...Color}) hex
 * {@code RRGGBB} when opaque, else {@code AARRGGBB}; other ints and floats the shortest exact
 * decimal of at most 6 chars ({@code 2}, {@code .35}, {@code -7.5}), else {@code x} and the 32 raw
 * bits as 6 {@link #ALPHA} digits. Text (name, rule values) is escaped: {@code [0-9A-Za-z]} stay,
 * {@code -} is the underscore item ids are full of, {@code .s .c .m .l .h .d} stand for space,
 * colon, minus, slash, hash and dot, and {@code .} with 4 hex digits for any other UTF-16 unit;
 * longer text repeats its path in the following fields, which append. Rules beyond DEFAULT's
 * (none) are compared with {@link #template}; one equal to it still writes its priority, so the
 * list keeps its length. New model components must go last, or old codes change meaning.
 *
 * <p>A profile with many changes exceeds the 160 fields a chat link finds; such codes are still
 * valid for the config and the code fields, and chat's 240-character budget is far smaller anyway.
 */
public final class CodeWriter {
    /** List indexes and raw bits. */
    static final String ALPHA = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz.-";
    static final String PREFIX = "CCX1";
    static final int MAX_FIELD = 12;
    /** Text characters with a two-char escape, and their letters. */
    static final String SHORT_CHARS = " :-/#.";
    static final String SHORT_CODES = "scmlhd";

    private CodeWriter() {}

    /** The share code of {@code profile}; null encodes the default profile. */
    public static String encode(CrosshairProfile profile) {
        List<String> fields = new ArrayList<>();
        if (profile != null) diff(profile, CrosshairProfile.DEFAULT, CrosshairProfile.class, "", "", fields);
        StringBuilder sb = new StringBuilder(PREFIX);
        for (String f : fields) sb.append(';').append(f);
        String crc = String.format("%04X", crc16(sb));
        return sb.append(";~").append(crc).toString();
    }

    private static void diff(Object cur, Object def, Type type, String name, String path, List<String> out) {
        if (cur.equals(def)) return;
        if (cur instanceof Record r) {
            RecordComponent[] comps = comps(r.getClass());
            for (int i = 0; i < comps.length; i++) {
                diff(get(r, comps[i]), get((Record) def, comps[i]), comps[i].getGenericType(), comps[i].getName(),
                        path + (char) ('a' + i), out);
            }
        } else if (cur instanceof List<?> list) {
            List<?> d = (List<?>) def;
            Class<?> el = elementType(type);
            for (int i = 0; i < list.size() && i < ALPHA.length(); i++) {
                Object t = i < d.size() ? d.get(i) : template(el, i);
                if (t == null) break;
                int before = out.size();
                String at = path + ALPHA.charAt(i);
                diff(list.get(i), t, el, "", at, out);
                if (i >= d.size() && out.size() == before) out.add(at + 'a' + leaf(get((Record) t, comps(el)[0]), ""));
            }
        } else if (cur instanceof String s) {
            text(path, s, out);
        } else {
            out.add(path + leaf(cur, name));
        }
    }

    private static void text(String path, String s, List<String> out) {
        StringBuilder chunk = new StringBuilder();
        for (char c : s.toCharArray()) {
            String token = escape(c);
            if (path.length() + chunk.length() + token.length() > MAX_FIELD) {
                out.add(path + chunk);
                chunk.setLength(0);
            }
            chunk.append(token);
        }
        if (chunk.length() > 0) out.add(path + chunk);
    }

    private static String escape(char c) {
        if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') return String.valueOf(c);
        if (c == '_') return "-";
        int i = SHORT_CHARS.indexOf(c);
        return i >= 0 ? "." + SHORT_CODES.charAt(i) : String.format(".%04X", (int) c);
    }

    private static String leaf(Object v, String name) {
        if (v instanceof Boolean b) return b ? "1" : "0";
        if (v instanceof Enum<?> e) return Integer.toString(e.ordinal());
        if (v instanceof Float f) return num(f);
        int i = (Integer) v;
        if (isColour(name)) return Argb.toHex(i);
        String s = Integer.toString(i);
        return s.length() <= 6 ? s : bits(i);
    }

    /** The shortest decimal that reads back to exactly {@code v}, or its raw bits. */
    private static String num(float v) {
        if (Float.isFinite(v)) {
            for (int p = 1; p <= 6; p++) {
                String s = new BigDecimal(v).round(new MathContext(p)).stripTrailingZeros().toPlainString();
                if (s.startsWith("0.")) s = s.substring(1);
                else if (s.startsWith("-0.")) s = "-" + s.substring(2);
                if (s.length() <= 6 && Float.floatToRawIntBits(Float.parseFloat(s)) == Float.floatToRawIntBits(v)) {
                    return s;
                }
            }
        }
        return bits(Float.floatToRawIntBits(v));
    }

    private static String bits(int v) {
        StringBuilder sb = new StringBuilder("x");
        for (int shift = 30; shift >= 0; shift -= 6) sb.append(ALPHA.charAt(v >>> shift & 63));
        return sb.toString();
    }

    static boolean isColour(String name) {
        return (name.startsWith("color") || name.endsWith("Color")) && !name.endsWith("Index");
    }

    /** The element a list entry beyond the default list is compared with; null where none exists. */
    static Object template(Class<?> type, int index) {
        return type == ContextRule.class ? ContextRule.of(index, ContextRule.Trigger.HELD_ITEM_ID, "", -1, true) : null;
    }

    static Class<?> elementType(Type listType) {
        return (Class<?>) ((ParameterizedType) listType).getActualTypeArguments()[0];
    }

    /** Cached: reflection rebuilds the components on every call. */
    private static final ClassValue<RecordComponent[]> COMPONENTS = new ClassValue<>() {
        @Override
        protected RecordComponent[] computeValue(Class<?> type) {
            return type.getRecordComponents();
        }
    };

    static RecordComponent[] comps(Class<?> type) {
        return COMPONENTS.get(type);
    }

    static Object get(Record r, RecordComponent c) {
        try {
            return c.getAccessor().invoke(r);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-16/CCITT-FALSE over the chars' low bytes (codes are ASCII). */
    static int crc16(CharSequence s) {
        int crc = 0xFFFF;
        for (int i = 0; i < s.length(); i++) {
            crc ^= (s.charAt(i) & 0xFF) << 8;
            for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
        }
        return crc;
    }
}
