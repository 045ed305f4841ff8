/*
 * Checks the CCX share code end to end: CodeWriter.encode turns a profile into a text code, and
 * CodeReader.decodeAny reads it back into a CodecResult holding a profile, warnings or a failure
 * reason. The round trip builds a profile in which every leaf differs from the default by walking
 * the record tree reflectively, then demands the same profile back with no warnings. Damaged,
 * foreign and null inputs must each fail with their own reason and hand back the caller's
 * fallback.
 */
package com.pririvex.core.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.core.codec.CodecResult.Warning.Kind;
import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;

import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The CCX share code: what the config and sharing store every profile as. */
class CodeRoundTripTest {
    /**
     * Shared by the whole recursive walk and never reset, so each leaf sees a different count and
     * neighbouring numbers move by different amounts; the result depends on visit order.
     */
    private static int counter;

    /** Every leaf of the model changed: flags flipped, enums stepped, numbers moved off the grid. */
    private static Object changed(Object v) throws ReflectiveOperationException {
        counter++;
        // Records are rebuilt through their canonical constructor, which every record has and
        // which is found by the component types in declaration order, with each component changed
        // first.
        if (v instanceof Record r) {
            RecordComponent[] comps = r.getClass().getRecordComponents();
            Object[] args = new Object[comps.length];
            Class<?>[] types = new Class<?>[comps.length];
            for (int i = 0; i < comps.length; i++) {
                types[i] = comps[i].getType();
                args[i] = changed(comps[i].getAccessor().invoke(r));
            }
            return r.getClass().getDeclaredConstructor(types).newInstance(args);
        }
        // Lists are mapped element by element into a new list, so each of the 64 rules is changed
        // as well.
        if (v instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object e : list) out.add(changed(e));
            return out;
        }
        if (v instanceof Boolean b) return !b;
        // Every third leaf is negated and moved by -0.5, the rest nudged by 0.01 × (counter mod
        // 50); for example, count 6 turns 4f into -4.5f and count 7 turns it into 4.07f.
        if (v instanceof Float f) return counter % 3 == 0 ? -f - 0.5f : f + 0.01f * (counter % 50);
        // Even counts add 3; odd counts XOR the constant, which flips bits in the top byte only.
        if (v instanceof Integer i) return counter % 2 == 0 ? i + 3 : i ^ 0x55000000;
        // Steps to the next constant, wrapping from the last to the first; an enum with one
        // constant stays as it is.
        if (v instanceof Enum<?> e) {
            Object[] all = e.getDeclaringClass().getEnumConstants();
            return all[(e.ordinal() + 1) % all.length];
        }
        // Strings and other types pass through unchanged, so the name and the rule values are set
        // by hand.
        return v;
    }

    @Test
    void defaultIsTheBareCodeAndEveryPartSurvives() throws ReflectiveOperationException {
        // The default profile writes no fields at all, only the version tag and the checksum, so
        // fields equal to the default are left out.
        assertEquals("CCX1;~9419", CodeWriter.encode(CrosshairProfile.DEFAULT));
        assertEquals(CrosshairProfile.DEFAULT, CodeReader.decodeAny("CCX1;~9419").profileOr(null));

        List<ContextRule> rules = new ArrayList<>();
        // A long value that uses the punctuation an id or tag can hold, to push both the code
        // length and the escaping.
        String id = "#minecraft:tools/long_named-item.v2_" + "x".repeat(28);
        // The rules cycle through priorities, all ten trigger indices, empty, long and non-ASCII
        // values holding ';', '~' and quotes, slots -1 to 9, and both enabled states.
        for (int i = 0; i < 64; i++) {
            rules.add(ContextRule.of(i % 3 == 0 ? i : 999, ContextRule.Trigger.byIndex(i % 10),
                    i % 5 == 0 ? "" : i % 2 == 0 ? id : "ünï ~;\"x\"", i % 11 - 1, i % 4 != 0));
        }
        CrosshairProfile all = ((CrosshairProfile) changed(CrosshairProfile.DEFAULT.toBuilder().rules(rules).build()))
                .withName("Zoë's #1: a.b-c_d/€ 😀");
        String code = CodeWriter.encode(all);
        // Every field is 1 to 12 characters of [0-9A-Za-z.-], so the name and values with other
        // characters must come out in another form; the possessive quantifiers keep the regex from
        // backtracking on a long code.
        assertTrue(code.matches("CCX1(?:;[0-9A-Za-z.\\-]{1,12}+)*+;~[0-9A-F]{4}"), code);
        assertTrue(code.length() <= 16_384, "fits the config's code cap: " + code.length());
        CodecResult back = CodeReader.decodeAny(code);
        // An empty warning list shows that the reader knows every field the writer emits.
        assertEquals(List.of(), back.warningsOrEmpty());
        assertEquals(all, back.profileOr(null));
        // A rule equal to its template still keeps its place in the list.
        CrosshairProfile plain = CrosshairProfile.DEFAULT.toBuilder()
                .rules(List.of(ContextRule.of(0, ContextRule.Trigger.HELD_ITEM_ID, "", -1, true))).build();
        assertEquals(plain, CodeReader.decodeAny(CodeWriter.encode(plain)).profileOr(null));
    }

    private static String signed(String body) {
        // Appends ';~' and the body's CRC16 as four upper-case hex digits, so a hand-built body
        // passes the checksum and fails only for the reason under test.
        return body + ";~" + String.format("%04X", CodeWriter.crc16(body));
    }

    @Test
    void damagedOrForeignCodesFailWithAReason() {
        String good = CodeWriter.encode(CrosshairProfile.DEFAULT.withName("Sniper"));
        assertTrue(CodeReader.decodeAny(good).isOk());
        // Each case pairs an input with its one expected reason: an edited name breaks the
        // checksum, a cut checksum or a missing separator reads as truncated, and a bad version or
        // an empty field is caught even when the checksum is good.
        String[][] cases = {
                {good.replace("Sniper", "Snipes"), "checksum mismatch"},
                {good.substring(0, good.length() - 2), "truncated code"},
                {good.substring(0, good.indexOf(";~")), "truncated code"},
                {signed("CCX2"), "unknown version"},
                {signed("CCX1;a;;b"), "malformed field"},
                {"hello", "unknown format"},
                {"0;P;c", "truncated code"},
                {null, "empty code"},
        };
        for (String[] c : cases) {
            CodecResult r = CodeReader.decodeAny(c[0]);
            assertFalse(r.isOk(), c[1]);
            assertEquals(c[1], r.reasonOrNull());
            // A failed result returns the caller's fallback instance itself.
            assertSame(CrosshairProfile.DEFAULT, r.profileOr(CrosshairProfile.DEFAULT));
        }
        // Fields a newer build might write, or values that can't be read, are skipped with a warning.
        CodecResult skipped = CodeReader.decodeAny(signed("CCX1;bb7;zz1;bc2"));
        // The known field survives among the skipped ones, and there is one warning per skipped
        // field, in the order the fields appear.
        assertEquals(7, skipped.profileOr(null).base().colorIndex());
        assertEquals(List.of(Kind.UNKNOWN_FIELD, Kind.INVALID_VALUE),
                skipped.warningsOrEmpty().stream().map(CodecResult.Warning::kind).toList());
    }

    @Test
    void normalizeStripsOnlyWhatChatAndCopyingAdd() {
        // Surrounding spaces, the newline, the tab, the zero-width space and the no-break space go
        // wherever they sit, while letters keep their case.
        String n = CodeReader.normalize(" CCX1;aAb\n;~\u200B12\u00A0EF\t");
        assertEquals("CCX1;aAb;~12EF", n);
        // Normalizing an already normal code changes nothing.
        assertEquals(n, CodeReader.normalize(n));
        // Null normalizes to an empty string.
        assertEquals("", CodeReader.normalize(null));
    }
}
