/*
 * Converts a crosshair profile to and from the other game's semicolon-separated code. Encoding
 * renders each spec into an ordered key map with keys, writes only the keys whose text differs
 * from the same map built for DEFAULTS, and records a DROPPED or APPROXIMATED warning for whatever
 * the format cannot hold. Decoding walks the split fields in key-value pairs. Each spec starts
 * from DEFAULTS, each key is applied through set, and bad or unknown pairs become warnings instead
 * of failing the whole code. Left-out keys round-trip to the same values only because DEFAULTS and
 * DEFAULT_KEYS describe the same crosshair.
 */
package com.pririvex.core.codec;

import com.pririvex.core.codec.CodecResult.Warning;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.LineGroup;
import com.pririvex.core.model.Shape;
import com.pririvex.core.model.SpreadSpec;
import com.pririvex.core.util.Argb;
import com.pririvex.core.util.Clamp;
import com.pririvex.core.util.Fmt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The other game's public crosshair code: {@code 0}, general keys ({@code s;1} turns on its
 * advanced options, which give ADS its own crosshair), then sections {@code P} (primary, the base
 * spec), {@code A} (ADS, the scoped spec) and {@code S} (sniper scope, not carried), each a run of
 * {@code key;value} pairs. Spec keys: {@code c} colour 0..7 or 8 custom, {@code u} custom colour
 * RRGGBBAA, {@code h} outlines, {@code t} outline thickness 1..6, {@code o} outline opacity,
 * {@code d} centre dot, {@code z} dot thickness 1..6, {@code a} dot opacity, {@code f} fade with
 * firing error. Line keys, prefixed {@code 0} inner or {@code 1} outer: {@code b} show, {@code t}
 * thickness 0..10, {@code l} length 0..20, {@code g} separate vertical length {@code v},
 * {@code o} offset 0..20, {@code a} opacity, {@code m} movement error with multiplier {@code s},
 * {@code f} firing error with multiplier {@code e} (0..3). Keys left out keep that game's defaults.
 */
public final class ValorantCodec {
    /**
     * The code is a leading 0, then a field that starts with a letter and is at most twelve
     * characters, then 1 to 159 more fields of 1 to 12 characters each. Empty fields and any other
     * characters fail the match.
     */
    private static final Pattern CODE = Pattern.compile(
            "0;[A-Za-z][0-9A-Za-z.\\-]{0,11}(?:;[0-9A-Za-z.\\-]{1,12}){1,159}");
    /**
     * Warning names for groups 0 and 1. The array's length also limits the line groups the format
     * carries, and each group's index is the digit that prefixes its keys.
     */
    private static final String[] LINES = {"inner lines", "outer lines"};

    /** That game's default crosshair in this mod's terms; everything it lacks is the mod's default. */
    static final CrosshairSpec DEFAULTS = CrosshairSpec.DEFAULT.toBuilder().outlineThickness(1f)
            .fadeWithAction(true).build()
            .withGroup(0, lines(0, 6f, 3f, 0.8f, false))
            .withGroup(1, lines(1, 2f, 10f, 0.35f, true));
    /**
     * Built once with no warning list. section compares each key's text with this map and leaves
     * out any key equal to that game's default. Static fields initialise in order, so this field
     * must stay after DEFAULTS and LINES, which keys reads.
     */
    private static final Map<String, String> DEFAULT_KEYS = keys(DEFAULTS, "", null);

    private ValorantCodec() {}

    /** A code in that game's format and what the profile had that it could not carry. */
    public record ExportResult(String code, List<Warning> dropped) {
        public ExportResult {
            // Holds an immutable copy of the warnings. List.copyOf throws on a null list or a null
            // element.
            dropped = List.copyOf(dropped);
        }

        public boolean isLossless() { return dropped.isEmpty(); }
    }

    /**
     * A shown group with thickness 2, one length for both directions, movement and firing scales
     * of 1 and firing error on. Movement error is the only setting chosen per group.
     */
    private static LineGroup lines(int group, float length, float offset, float opacity, boolean movement) {
        return CrosshairSpec.DEFAULT.group(group).toBuilder().show(true).thickness(2f).length(length)
                .lengthVertical(length).offset(offset).opacity(opacity).movementError(movement).movementScale(1f)
                .actionError(true).actionScale(1f).build();
    }

    /** The shape chat links recognise as this format: {@code 0}, a field starting with a letter, more fields. */
    public static boolean looksLikeValorantCode(String code) {
        return code != null && CODE.matcher(code).matches();
    }

    /** Writes the base spec as the primary crosshair and, while it does not copy base, scoped as ADS. */
    public static ExportResult encode(CrosshairProfile profile) {
        // A null profile encodes as the mod's default profile rather than failing.
        CrosshairProfile p = profile == null ? CrosshairProfile.DEFAULT : profile;
        List<Warning> dropped = new ArrayList<>();
        // The A section is written only when scoped differs from base, and then s;1 comes first.
        // decode keeps scoped separate only when that flag is set.
        boolean ads = !p.scopedCopiesBase();
        StringBuilder sb = new StringBuilder(ads ? "0;s;1" : "0");
        section(sb, "P", p.base(), "", dropped);
        if (ads) section(sb, "A", p.scoped(), "scoped ", dropped);
        // These parts have no key at all, so they are reported rather than encoded.
        drop(dropped, !p.drawnCopiesBase(), "drawn crosshair");
        drop(dropped, !p.spread().equals(SpreadSpec.DEFAULT), "dynamics");
        drop(dropped, !p.rules().isEmpty(), "rules");
        return new ExportResult(sb.toString(), dropped);
    }

    private static void section(StringBuilder sb, String name, CrosshairSpec s, String subject, List<Warning> w) {
        sb.append(';').append(name);
        // keys adds this section's APPROXIMATED warnings while it builds the map, so they land in
        // w before the DROPPED ones below.
        for (Map.Entry<String, String> e : keys(s, subject, w).entrySet()) {
            // The colour always goes into the primary section, so even a default export is a full code.
            if (!e.getValue().equals(DEFAULT_KEYS.get(e.getKey())) || name.equals("P") && e.getKey().equals("c")) {
                sb.append(';').append(e.getKey()).append(';').append(e.getValue());
            }
        }
        CrosshairSpec d = CrosshairSpec.DEFAULT;
        // Each of these checks is guarded by visibility where that matters, so a hidden outline or
        // dot never produces a warning. An outline colour of -1 inherits and carries over; any
        // other value is lost.
        drop(w, s.outline() && s.outlineColorIdx() != -1, subject + "outline colour");
        drop(w, s.rotationDeg() != 0f, subject + "rotation");
        drop(w, s.scale() != 1f, subject + "scale");
        drop(w, s.normalizeRestGap(), subject + "normalized rest gap");
        drop(w, s.showSpectated(), subject + "show spectated");
        drop(w, s.hidden(), subject + "hidden");
        drop(w, s.dotShow() && s.dotShape() != d.dotShape(), subject + "dot shape");
        drop(w, s.dotShow() && s.dotDynamic() != d.dotDynamic(), subject + "dot dynamic");
        drop(w, !s.hitMarker().equals(d.hitMarker()), subject + "hit marker");
        drop(w, !s.ring().equals(d.ring()), subject + "cooldown ring");
        drop(w, !s.targetTint().equals(d.targetTint()), subject + "target tint");
        drop(w, !s.healthTint().equals(d.healthTint()), subject + "health tint");
        // Only shown groups are checked. Shown groups past the two the format has are dropped
        // whole.
        for (int g = 0; g < CrosshairSpec.GROUPS; g++) {
            LineGroup l = s.group(g);
            if (!l.show()) continue;
            if (g >= LINES.length) {
                drop(w, true, subject + "line group " + (g + 1));
                continue;
            }
            String n = subject + LINES[g];
            drop(w, l.shape() != Shape.LINES, n + " shape");
            // 0x0F is all four arm bits of ARM_BITS, so any missing arm is reported.
            drop(w, l.arms() != 0x0F, n + " arms");
            drop(w, l.rotationDeg() != 0f, n + " rotation");
            drop(w, l.spinDegPerSec() != 0f, n + " spin");
            // Only -1, which inherits the spec colour, survives. A preset or custom line colour is
            // lost.
            drop(w, l.colorIndex() != -1, n + " colour");
        }
    }

    private static void drop(List<Warning> w, boolean lost, String subject) {
        if (lost) w.add(new Warning(Warning.Kind.DROPPED, subject, ""));
    }

    /** Every key of {@code s} in that game's terms; values it rounds are noted in {@code w} when non-null. */
    private static Map<String, String> keys(CrosshairSpec s, String subject, List<Warning> w) {
        // LinkedHashMap keeps insertion order, so equal specs always give the same key order in
        // the code.
        Map<String, String> m = new LinkedHashMap<>();
        // Custom colour is written as 8. Any index outside 0..7, including -1, is written as 0.
        m.put("c", Integer.toString(s.useCustomColor() ? 8 : s.colorIndex() >= 0 && s.colorIndex() < 8 ? s.colorIndex() : 0));
        // The mod holds ARGB but the code wants RRGGBBAA, so the alpha byte moves from the top to
        // the bottom. For example, 0x80FF0000 becomes FF000080.
        if (s.useCustomColor()) m.put("u", String.format("%08X", s.customColor() << 8 | s.customColor() >>> 24));
        m.put("h", flag(s.outline()));
        // Warnings go in only while the part is shown. A hidden outline's thickness is still
        // written, but its rounding stays silent.
        m.put("t", whole(s.outlineThickness(), 1, 6, subject + "outline thickness", s.outline() ? w : null));
        m.put("o", frac(s.outlineOpacity(), 1, subject + "outline opacity", s.outline() ? w : null));
        m.put("d", flag(s.dotShow()));
        m.put("z", whole(s.dotThickness(), 1, 6, subject + "dot thickness", s.dotShow() ? w : null));
        m.put("a", frac(s.dotOpacity(), 1, subject + "dot opacity", s.dotShow() ? w : null));
        m.put("f", flag(s.fadeWithAction()));
        for (int g = 0; g < LINES.length; g++) {
            LineGroup l = s.group(g);
            String k = Integer.toString(g), n = subject + LINES[g] + " ";
            List<Warning> shown = l.show() ? w : null;
            m.put(k + "b", flag(l.show()));
            m.put(k + "t", whole(l.thickness(), 0, 10, n + "thickness", shown));
            m.put(k + "l", whole(l.length(), 0, 20, n + "length", shown));
            // g and v are written only for unlinked lengths. Otherwise decode's linked step copies
            // the length into the vertical length.
            if (l.lengthUnlinked()) {
                m.put(k + "g", "1");
                m.put(k + "v", whole(l.lengthVertical(), 0, 20, n + "vertical length", shown));
            }
            m.put(k + "o", whole(l.offset(), 0, 20, n + "offset", shown));
            m.put(k + "a", frac(l.opacity(), 1, n + "opacity", shown));
            m.put(k + "m", flag(l.movementError()));
            // The multiplier is range 0..3 and is checked for rounding only while its error is on.
            m.put(k + "s", frac(l.movementScale(), 3, n + "movement error", l.movementError() ? shown : null));
            m.put(k + "f", flag(l.actionError()));
            m.put(k + "e", frac(l.actionScale(), 3, n + "firing error", l.actionError() ? shown : null));
        }
        return m;
    }

    private static String flag(boolean b) { return b ? "1" : "0"; }

    private static String whole(float v, int lo, int hi, String subject, List<Warning> w) {
        // Rounds half up, then clamps into lo..hi. 2.5 gives 3, and 25 with hi 20 gives 20; both
        // differ from v and are reported. Math.round maps NaN to 0.
        int r = Clamp.i(Math.round(v), lo, hi);
        return approx(v, r, Integer.toString(r), subject, w);
    }

    /** 0..max in steps of 0.001; NaN gives 0. */
    private static String frac(float v, int max, String subject, List<Warning> w) {
        // The clamp happens before formatting. For example, an opacity of 1.5 with max 1 is kept
        // as 1, which differs by 0.5 and is reported.
        String text = Fmt.f(Clamp.f(v, 0f, max), 3);
        return approx(v, Float.parseFloat(text), text, subject, w);
    }

    private static String approx(float v, float kept, String text, String subject, List<Warning> w) {
        // The negated less-than makes a NaN difference count as a change. The 1e-4 tolerance is
        // below the 0.001 step, so only real rounding is reported.
        if (w != null && !(Math.abs(v - kept) < 1e-4f)) w.add(new Warning(Warning.Kind.APPROXIMATED, subject, text));
        return text;
    }

    /** Reads a code that {@link #looksLikeValorantCode} accepts. */
    static CodecResult decode(String code) {
        // f[0] is the leading 0, so the loop starts at 1.
        String[] f = code.split(";");
        List<Warning> warnings = new ArrayList<>();
        // Primary and ADS both start from that game's defaults, so keys a code leaves out take its
        // values rather than the mod's.
        CrosshairSpec[] specs = {DEFAULTS, DEFAULTS};
        // The value is -1 until the first section letter, and general keys are read while it is
        // -1.
        int section = -1;
        boolean advanced = false, ads = false, sniper = false;
        for (int i = 1; i < f.length; i++) {
            String key = f[i];
            // A lone P, A or S switches the section and takes no value. Any other field is a key
            // followed by its value.
            if (key.length() == 1 && "PAS".contains(key)) {
                section = "PAS".indexOf(key);
                continue;
            }
            // The pre-increment consumes the value field. A key in the last position fails the
            // whole decode rather than being skipped.
            if (++i >= f.length) return CodecResult.fail("truncated code");
            // The subject is the key with its section letter, such as P.0t, and names the field in
            // warnings.
            String value = f[i], subject = (section < 0 ? "" : "PAS".charAt(section) + ".") + key;
            try {
                CrosshairSpec next = null;
                // s is the only general key this codec knows. Other keys before any section keep
                // next null and become UNKNOWN_FIELD.
                if (section < 0 && key.equals("s")) {
                    advanced = parseFlag(value);
                    continue;
                } else if (section == 2) {
                    sniper = true;
                    continue;
                } else if (section >= 0) {
                    next = set(specs[section], key, value);
                }
                if (next == null) {
                    warnings.add(new Warning(Warning.Kind.UNKNOWN_FIELD, subject, value));
                } else {
                    specs[section] = next;
                    // Only a key that was applied sets ads. An A section made only of unknown or
                    // invalid keys leaves scoped at the default.
                    ads |= section == 1;
                }
            } catch (IllegalArgumentException e) {
                warnings.add(new Warning(Warning.Kind.INVALID_VALUE, subject, value));
            }
        }
        drop(warnings, sniper, "sniper scope");
        // Scoped follows A only when some A key applied. It stays separate from base only when s;1
        // was also read, so 0;P;c;1;A;c;2 still copies base.
        CrosshairProfile p = CrosshairProfile.DEFAULT.withBase(linked(specs[0])).toBuilder()
                .scoped(ads ? linked(specs[1]) : CrosshairSpec.DEFAULT).scopedCopiesBase(!(advanced && ads)).build();
        return CodecResult.ok(p, warnings);
    }

    /** Linked lines keep their vertical length equal to the length, as the editor does. */
    private static CrosshairSpec linked(CrosshairSpec s) {
        // This runs after every key is applied, so the position of a length key in the code does
        // not matter. The vertical length follows the final length.
        for (int g = 0; g < LINES.length; g++) {
            LineGroup l = s.group(g);
            if (!l.lengthUnlinked()) s = s.withGroup(g, l.toBuilder().lengthVertical(l.length()).build());
        }
        return s;
    }

    /** {@code s} with one key applied; null for a key this codec does not know. */
    private static CrosshairSpec set(CrosshairSpec s, String key, String v) {
        // Two-character keys starting with 0 or 1 address a line group, and the second character
        // picks the field. An unmatched second character returns null.
        if (key.length() == 2 && (key.charAt(0) == '0' || key.charAt(0) == '1')) {
            int g = key.charAt(0) - '0';
            LineGroup.Builder l = s.group(g).toBuilder();
            switch (key.charAt(1)) {
                case 'b' -> l.show(parseFlag(v));
                case 't' -> l.thickness(parseNum(v));
                case 'l' -> l.length(parseNum(v));
                case 'g' -> l.lengthUnlinked(parseFlag(v));
                case 'v' -> l.lengthVertical(parseNum(v));
                case 'o' -> l.offset(parseNum(v));
                case 'a' -> l.opacity(parseNum(v));
                case 'm' -> l.movementError(parseFlag(v));
                case 's' -> l.movementScale(parseNum(v));
                case 'f' -> l.actionError(parseFlag(v));
                case 'e' -> l.actionScale(parseNum(v));
                default -> { return null; }
            }
            return s.withGroup(g, l.build());
        }
        CrosshairSpec.Builder b = s.toBuilder();
        switch (key) {
            case "c" -> {
                float c = parseNum(v);
                // c must be a whole number from 0 to 8. 3.0 gives 3, while 3.5 and 9 throw. 8 is
                // stored as the index and also turns on the custom colour.
                if (c != (int) c || c < 0 || c > 8) throw new IllegalArgumentException(v);
                b.colorIndex((int) c).useCustomColor(c == 8);
            }
            case "u" -> {
                if (!Argb.isHex(v)) throw new IllegalArgumentException(v);
                // Long accepts hex above 0x7FFFFFFF, and the cast keeps the low 32 bits.
                int x = (int) Long.parseLong(v, 16);
                // Six digits are RRGGBB made opaque. Any other length is read as RRGGBBAA with the
                // alpha moved back to the top, so FF000080 becomes 0x80FF0000, the reverse of
                // encode.
                b.customColor(v.length() == 6 ? Argb.opaque(x) : x >>> 8 | x << 24);
            }
            case "h" -> b.outline(parseFlag(v));
            case "t" -> b.outlineThickness(parseNum(v));
            case "o" -> b.outlineOpacity(parseNum(v));
            case "d" -> b.dotShow(parseFlag(v));
            case "z" -> b.dotThickness(parseNum(v));
            case "a" -> b.dotOpacity(parseNum(v));
            case "f" -> b.fadeWithAction(parseFlag(v));
            default -> { return null; }
        }
        return b.build();
    }

    private static boolean parseFlag(String v) {
        // Only exactly 0 or 1 is accepted; text such as true or 01 throws.
        if (!v.equals("0") && !v.equals("1")) throw new IllegalArgumentException(v);
        return v.equals("1");
    }

    private static float parseNum(String v) {
        // parseFloat only sees text that CodeReader.DECIMAL allows. Nothing here checks ranges, so
        // accepted numbers reach the builders as written.
        if (!CodeReader.DECIMAL.matcher(v).matches()) throw new IllegalArgumentException(v);
        return Float.parseFloat(v);
    }
}
