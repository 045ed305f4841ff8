/*
 * Checks ValorantCodec. Through decodeAny, a code in the other game's format is read into a
 * profile, with a warning for each key it ignores and each section it drops. ValorantCodec.encode
 * writes a profile back as that code and returns it together with the list of what was
 * approximated or dropped. Reading the written code again keeps the known settings and a separate
 * scoped spec.
 */
package com.pririvex.core.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pririvex.core.codec.CodecResult.Warning;
import com.pririvex.core.codec.CodecResult.Warning.Kind;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.model.CrosshairSpec;
import com.pririvex.core.model.LineGroup;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The other game's crosshair code, read into a profile and written from one. */
class ValorantCodecTest {

    @Test
    void readsTheCodeAndWarnsAboutWhatItSkips() {
        // Semicolon-separated key and value pairs under section letters; the trailing 'm' key and
        // the S section have no place in the profile.
        String code = "0;P;c;5;h;0;f;0;0l;4;0o;2;0a;1;0f;0;1b;0;m;1;S;c;0";
        assertTrue(ValorantCodec.looksLikeValorantCode(code));
        CodecResult r = CodeReader.decodeAny(code);
        CrosshairSpec s = r.profileOr(null).base();
        LineGroup inner = s.group(0);
        assertEquals(5, s.colorIndex());
        assertFalse(s.outline() || s.fadeWithAction() || inner.actionError() || s.group(1).show());
        assertEquals(List.of(4f, 4f, 2f, 1f, 2f),
                List.of(inner.length(), inner.effectiveLengthVertical(), inner.offset(), inner.opacity(), inner.thickness()));
        assertEquals(List.of(new Warning(Kind.UNKNOWN_FIELD, "P.m", "1"), new Warning(Kind.DROPPED, "sniper scope", "")),
                r.warningsOrEmpty());
        // Written back, the known keys come out as they went in.
        assertEquals("0;P;c;5;h;0;f;0;0l;4;0o;2;0a;1;0f;0;1b;0", ValorantCodec.encode(r.profileOr(null)).code());
    }

    @Test
    void writesWhatFitsAndListsWhatIsLost() {
        // The colour 0x80FF8800 is expected as FF880080 in the code: the RGB bytes first and the
        // alpha byte last.
        CrosshairSpec base = CrosshairSpec.DEFAULT.toBuilder().useCustomColor(true).colorIndex(8)
                .customColor(0x80FF8800).dotShow(true).build();
        // A fractional thickness of 1.5 and a shown fifth line group are settings the format
        // cannot carry exactly.
        base = base.withGroup(0, base.group(0).toBuilder().thickness(1.5f).lengthUnlinked(true).lengthVertical(7f).build())
                .withGroup(4, base.group(4).toBuilder().show(true).build());
        CrosshairSpec scoped = CrosshairSpec.DEFAULT.toBuilder()
                .hitMarker(CrosshairSpec.DEFAULT.hitMarker().toBuilder().size(9f).build()).build();
        CrosshairProfile p = CrosshairProfile.DEFAULT.withBase(base).toBuilder().scoped(scoped)
                .scopedCopiesBase(false).build();
        ValorantCodec.ExportResult out = ValorantCodec.encode(p);
        assertEquals("0;s;1;P;c;8;u;FF880080;d;1;f;0;0l;4;0g;1;0v;7;0o;2;0f;0;1t;1;1o;8"
                + ";A;f;0;0t;1;0l;4;0o;2;0f;0;1t;1;1o;8", out.code());
        // Warnings come in write order, the base spec's before the scoped spec's, each with a
        // label and a value string.
        assertEquals(List.of(
                new Warning(Kind.APPROXIMATED, "outline thickness", "1"),
                new Warning(Kind.APPROXIMATED, "inner lines thickness", "2"),
                new Warning(Kind.DROPPED, "line group 5", ""),
                new Warning(Kind.APPROXIMATED, "scoped outline thickness", "1"),
                new Warning(Kind.DROPPED, "scoped hit marker", "")), out.dropped());
        assertFalse(out.isLossless());
        // Read back, the code keeps the separate ADS crosshair.
        CrosshairProfile back = CodeReader.decodeAny(out.code()).profileOr(null);
        assertFalse(back.scopedCopiesBase());
        assertEquals(base.customColor(), back.base().customColor());
        assertEquals(7f, back.base().group(0).effectiveLengthVertical());
        // A CCX share code is not mistaken for the other format.
        assertFalse(ValorantCodec.looksLikeValorantCode(CodeWriter.encode(p)));
        // A share code may carry a NaN (raw float bits); the export still writes a code.
        CrosshairProfile nan = CodeReader.decodeAny("CCX1;brx1-m000;~D95B").profileOr(null);
        assertTrue(Float.isNaN(nan.base().dotOpacity()));
        assertTrue(ValorantCodec.looksLikeValorantCode(ValorantCodec.encode(nan).code()));
    }
}
