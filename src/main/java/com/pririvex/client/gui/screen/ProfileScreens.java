package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.config.ConfigSchema;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcTour;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.model.ContextRule;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Argb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.class_2561;
import net.minecraft.class_327;

/**
 * Shared helpers of the profile-management screens: layout metrics, word-wrapped and centered
 * text on {@link CrosshairCanvas}, translation and clipboard shims, the slot-index rebinds after
 * reordering or deleting profiles, the {@link #TOURS} memory and a transient {@link Status} line.
 */
final class ProfileScreens {
    /**
     * Static helpers only; never instantiated.
     */
    private ProfileScreens() { }

    static PririVex cc() { return PririVex.get(); }

    static ProfileStore store() { return cc().store(); }

    static final CcTour.Memory TOURS = new CcTour.Memory() {
        @Override public boolean seen(String id) { return cc().tourSeen(id); }
        @Override public void markSeen(String id) { cc().markTourSeen(id); }
    };

    /**
     * Makes {@code slot} the active crosshair, marks the config dirty, and returns whether the
     * store accepted the change.
     */
    static boolean activate(int slot) {
        if (!store().setActive(slot)) return false;   // the store decides whether the slot can be activated
        cc().markDirty();
        return true;
    }

    /** Layout metrics; the content column is capped at {@link #MAX_CONTENT_W}. */
    static final int MARGIN = 8;
    static final int BUTTON_H = 20;
    static final int GAP = 4;
    static final int MAX_CONTENT_W = 480;

    /** Width of the centered content column for the current screen width. */
    static int contentWidth(int screenWidth) {
        // The column never drops below 160 px, even on a narrower screen. A 100 px screen gives
        // 160, so contentLeft becomes (100 - 160) / 2 = -30. A 600 px screen gives min(480, 584) =
        // 480.
        return Math.max(160, Math.min(MAX_CONTENT_W, screenWidth - MARGIN * 2));
    }

    /** Left edge of the centered content column. */
    static int contentLeft(int screenWidth) {
        return (screenWidth - contentWidth(screenWidth)) / 2;
    }

    /** Width of each of {@code n} equal cells packed into {@code total} px. */
    static int cellWidth(int total, int n) {
        // Gaps sit only between cells. With 200 px and 3 cells, (200 - 8) / 3 = 64 px each. A
        // width below 10 is raised to 10, so the row can overflow. A non-positive count returns
        // the whole width.
        return n <= 0 ? total : Math.max(10, (total - GAP * (n - 1)) / n);
    }

    /** Greedy word wrap to {@code maxWidth} px on the canvas font; mid-token breaks only for over-long words. */
    static List<String> wrap(CrosshairCanvas c, String text, int maxWidth) {
        return wrap(c::textWidth, text, maxWidth);
    }

    static List<String> wrap(ToIntFunction<String> measure, String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        // Null, empty or a non-positive width gives no lines at all, not a single empty line.
        if (text == null || text.isEmpty() || maxWidth <= 0) return lines;
        // The -1 limit keeps trailing empty parts. "a\n" yields two lines, and runs of spaces
        // survive as empty words.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (measure.applyAsInt(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                // The current line is flushed before the word starts on a fresh line or is
                // hard-broken.
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                String rest = word;
                // The length > 1 guard ends the loop when a single character is itself wider than
                // maxWidth. That character then stands alone and overflows.
                while (measure.applyAsInt(rest) > maxWidth && rest.length() > 1) {
                    // cut never falls below 1, so every pass removes at least one character and
                    // the loop always advances.
                    int cut = rest.length() - 1;
                    while (cut > 1 && measure.applyAsInt(rest.substring(0, cut)) > maxWidth) cut--;
                    // Never split a surrogate pair: step back before it.
                    if (Character.isHighSurrogate(rest.charAt(cut - 1)) && cut > 1) cut--;
                    lines.add(rest.substring(0, cut));
                    rest = rest.substring(cut);
                }
                // The unbroken tail starts the next line, and later words keep appending to it.
                line.append(rest);
            }
            // Every paragraph contributes at least one line, so blank lines in the text stay as
            // empty lines.
            lines.add(line.toString());
        }
        return lines;
    }

    /** Draws word-wrapped, non-interactive text; returns the y just below the last drawn line. */
    static int drawWrapped(CrosshairCanvas c, String text, int x, int y, int maxWidth, int argb,
                           int maxLines) {
        List<String> lines = wrap(c, text, maxWidth);
        // Same pitch as linePitch(): font height plus one.
        int step = c.lineHeight() + 1;
        // A negative maxLines draws nothing and returns y unchanged.
        int limit = Math.max(0, maxLines);
        for (int i = 0; i < lines.size() && i < limit; i++) {
            String line = lines.get(i);
            // The ellipsis goes only on the last allowed line, and only when lines were actually
            // dropped. It is fitted back to maxWidth.
            if (i == limit - 1 && lines.size() > limit) line = CcTheme.fit(c, line + " ...", maxWidth);
            c.text(line, x, y, argb, false);
            y += step;
        }
        return y;
    }

    /** Centered, non-interactive label at {@code (x, y, w)}. */
    static void centered(CrosshairCanvas c, class_2561 text, int x, int y, int w, int argb) {
        CcTheme.textCentered(c, text == null ? "" : text.getString(), x, y, w, argb);
    }

    // ---- compat shims ----

    /** Translatable text by key. */
    static class_2561 tr(String key, Object... args) {
        return TextCompat.translatable(key, args);
    }

    /** "Slot N" label by list position. */
    static class_2561 slotLabel(int index) {
        return tr("pririvex.profile.slot", Integer.toString(index + 1));
    }

    /** Localizes an import warning through the {@code pririvex.warning.<kind>} keys. */
    static class_2561 warningLine(CodecResult.Warning w) {
        String subject = w.detail().isEmpty() ? w.subject() : w.subject() + " = " + w.detail();
        // Locale.ROOT keeps the key lowercase the same under any default locale, such as Turkish.
        return tr("pririvex.warning." + w.kind().name().toLowerCase(Locale.ROOT), subject);
    }

    static void copy(String text) {
        if (text != null) ScreenCompat.setClipboard(text);
    }

    /** Clipboard contents, empty when unavailable. */
    static String clipboard() {
        String s = ScreenCompat.getClipboard();
        return s == null ? "" : s;
    }

    static int textWidth(String s) {
        class_327 font = ScreenCompat.font();
        // With no font available, every width is 0.
        return font == null || s == null ? 0 : font.method_1727(s);
    }

    /** Label line pitch (font height + 1) for {@link #drawWrapped} callers without a canvas. */
    static int linePitch() {
        class_327 font = ScreenCompat.font();
        // Without a font, 9 stands in for the font height, so the pitch is 10.
        return (font == null ? 9 : font.field_2000) + 1;
    }

    /** Transient feedback line; disappears after {@value #SHOW_MS} ms. */
    static final class Status {
        private static final long SHOW_MS = 3500L;
        private static final long FADE_MS = 600L;
        private class_2561 text = TextCompat.empty();
        private int argb = CcTheme.TEXT;
        /**
         * Long.MIN_VALUE means nothing has been shown yet. draw() returns before subtracting,
         * which would otherwise overflow.
         */
        private long shownAt = Long.MIN_VALUE;

        void info(class_2561 message) { set(message, CcTheme.TEXT); }
        void ok(class_2561 message) { set(message, 0xFF55D66B); }
        void error(class_2561 message) { set(message, CcTheme.TEXT_ERROR); }

        private void set(class_2561 message, int colour) {
            this.text = message == null ? TextCompat.empty() : message;
            this.argb = colour;
            this.shownAt = System.currentTimeMillis();
        }

        /** Fades over the last {@value #FADE_MS} ms. */
        void draw(CrosshairCanvas c, int x, int y, int w) {
            if (shownAt == Long.MIN_VALUE) return;
            long age = System.currentTimeMillis() - shownAt;
            if (age > SHOW_MS) return;
            // Full opacity until 2900 ms, then linear. At 3200 ms it is (3500 - 3200) / 600 = 0.5.
            float opacity = age < SHOW_MS - FADE_MS ? 1F : (SHOW_MS - age) / (float) FADE_MS;
            // Nearly invisible text is skipped rather than drawn.
            if (opacity < 0.1F) return;
            CcTheme.textCentered(c, text.getString(), x, y, w, Argb.mulAlpha(argb, opacity));
        }
    }

    /** New position of index {@code i} after the entry at {@code from} moved to {@code to}. */
    static int reorderedIndex(int i, int from, int to) {
        // For a move from 1 to 3: index 1 becomes 3, 2 becomes 1, 3 becomes 2, and 0 and 4 stay.
        if (i == from) return to;
        if (from < to && i > from && i <= to) return i - 1;
        if (from > to && i >= to && i < from) return i + 1;
        return i;
    }

    /**
     * Mirrors one reorder into every slot index stored elsewhere: context bindings and
     * profile-targeting rules follow their profile.
     */
    static void afterReorder(int from, int to) {
        PririVex cc = cc();
        // Walks a snapshot, so setBinding calls never touch the map being iterated.
        for (Map.Entry<String, Integer> e : new LinkedHashMap<>(cc.bindings()).entrySet()) {
            int old = e.getValue();
            // Negative values are unbound entries and have nothing to follow.
            if (old < 0) continue;
            int moved = reorderedIndex(old, from, to);
            if (moved != old) cc.setBinding(e.getKey(), moved);
        }
        ProfileStore store = cc.store();
        // Covers slots 0..9, the same range the rule editor's target stepper offers.
        for (int s = 0; s < ProfileStore.MAX_SLOTS; s++) {
            ProfileSlot slot = store.slotAt(s);
            if (slot == null || slot.profile().rules().isEmpty()) continue;
            List<ContextRule> rules = slot.profile().rules();
            List<ContextRule> fixed = new ArrayList<>(rules.size());
            boolean changed = false;
            for (ContextRule rule : rules) {
                if (rule.targetsProfile()) {
                    // A -1 target passes through unchanged, because from and to are slot indexes
                    // of 0 or more.
                    int moved = reorderedIndex(rule.profileSlot(), from, to);
                    if (moved != rule.profileSlot()) {
                        rule = rule.withProfileSlot(moved);
                        changed = true;
                    }
                }
                fixed.add(rule);
            }
            // Only profiles whose rules actually changed are rewritten.
            if (changed) store.update(s, slot.profile().toBuilder().rules(fixed).build());
        }
        // Marked dirty even when no binding or rule moved.
        cc.markDirty();
    }

    /**
     * Post-delete rebind: when the slot was emptied, bindings pointing at it are unbound (-1).
     * Either way the config is marked dirty.
     */
    static void afterDelete(int slot, boolean emptied) {
        // A slot that still holds a profile keeps its bindings.
        if (!emptied) {
            cc().markDirty();
            return;
        }
        PririVex cc = cc();
        for (Map.Entry<String, Integer> e : new LinkedHashMap<>(cc.bindings()).entrySet()) {
            if (e.getValue() == slot) {
                cc.setBinding(e.getKey(), ConfigSchema.BINDING_INHERIT);
            }
        }
        cc.markDirty();
    }

    /** Localized names of the known contexts bound to {@code slot}, comma-separated, or "". */
    static String boundContexts(int slot) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> e : cc().bindings().entrySet()) {
            // Unknown binding keys are left out, so no missing translation key is looked up for
            // them.
            if (e.getValue() == slot && ConfigSchema.isKnownBinding(e.getKey())) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(tr("pririvex.context." + e.getKey()).getString());
            }
        }
        return sb.toString();
    }

    /** The given name if non-empty, else the profile's embedded name, else the "unnamed" label. */
    static String nameOr(String name, CrosshairProfile profile) {
        if (name != null && !name.isEmpty()) return name;
        // An empty embedded name falls through to the localized "unnamed" label.
        if (profile != null && !profile.name().isEmpty()) return profile.name();
        return tr("pririvex.profile.unnamed").getString();
    }
}
