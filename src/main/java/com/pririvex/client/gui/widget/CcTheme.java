package com.pririvex.client.gui.widget;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.core.util.Argb;

import java.util.Locale;

/**
 * The editor's drawn look: one shared palette, sizing tokens and the drawing helpers (panels,
 * frames, window chrome, text fitting) that the screens paint with.
 */
public final class CcTheme
{
    // --- Surfaces ---
    /** The translucent panel fill. */
    public static final int PANEL = 0xC00F1419;
    /** Sunken enclosures inside a panel. */
    public static final int PANEL_INSET = 0xD01A2129;
    /** The window body fill. */
    public static final int WINDOW = 0xF00C1117;
    /** The window header strip and footer fill. */
    public static final int WINDOW_HEADER = 0xF7080C11;
    /** The floating card fill. */
    public static final int CARD = 0xF0141B23;
    /** The same card in its hover state. */
    public static final int CARD_HOVER = 0xF01D2731;
    /** The chosen card's fill. */
    public static final int CARD_SELECTED = 0xFF202C36;
    /** And its frame line. */
    public static final int CARD_SELECTED_FRAME = 0xFF647581;
    /** The 1 px outer frame line around panels and windows. */
    public static final int FRAME = 0xFF46515D;
    /** The 1 px dark shadow line outside the outer frame. */
    public static final int FRAME_SHADOW = 0xFF06080A;
    /** The hover outline. */
    public static final int SELECT_OUTLINE = 0xFFD2D9E0;
    /** Thin dividers and resting borders. */
    public static final int BORDER = 0xFF2E3742;
    /** Keyboard-focus ring. */
    public static final int FOCUS = 0xFFECE8E1;
    /** The button face in its resting state. */
    public static final int BUTTON = 0xFF1B242E;
    /** The button face under the pointer. */
    public static final int BUTTON_HOVER = 0xFF273440;
    /** The button face while held. */
    public static final int BUTTON_PRESSED = 0xFF141A21;
    public static final int BUTTON_DISABLED = 0xFF171C22;

    // --- Accent + danger ---
    public static final int ACCENT = 0xFFFF4655;
    public static final int ACCENT_HOVER = 0xFFFF6B77;
    public static final int ACCENT_PRESSED = 0xFFC7323F;
    public static final int DANGER = 0xFF8E1F2A;
    public static final int DANGER_HOVER = 0xFFB02634;

    // --- List interaction: translucent selection + row hover band ---
    public static final int SELECTION = 0x60FF4655;
    /** The subtle row wash under the pointer. */
    public static final int ROW_HOVER = 0x30FFFFFF;
    /** An unlit track (slot meter segments, the toggle's off track). */
    public static final int TRACK = 0xFF38414C;
    public static final int ACCENT_SURFACE = 0xFF4A1D27;
    public static final int ACCENT_TEXT = 0xFFFF8790;
    public static final int BEVEL_LIGHT = 0x18FFFFFF;
    public static final int BEVEL_DARK = 0x50000000;
    public static final int SIDEBAR = 0xFF111820;
    public static final int STAGE_TOP = 0xFF343F48;
    public static final int STAGE_BOTTOM = 0xFF252F38;
    public static final int STAGE_OVERLAY = 0xED101820;
    public static final int TOUR_DIM = 0xD6060A0F;

    // --- Sizing tokens ---
    /** The base rung of the horizontal rhythm. */
    public static final int SPACE = 6;
    /** The inset between a window edge and its contents. */
    public static final int INSET = 10;
    /** The gap between cards. */
    public static final int CARD_GAP = 6;
    /** Inset around a preview stage. */
    public static final int PREVIEW_MARGIN = 10;

    // --- Vanilla-style button family ---
    public static final int VANILLA_EDGE = 0xFF000000;
    public static final int VANILLA_EDGE_HOVER = 0xFFFFFFFF;
    public static final int VANILLA_FACE = 0xFF6F6F6F;
    public static final int VANILLA_FACE_DISABLED = 0xFF2C2C2C;
    public static final int VANILLA_HIGHLIGHT = 0xFFA9A9A9;
    public static final int VANILLA_SHADE = 0xFF4A4A4A;
    public static final int VANILLA_GROOVE_DARK = 0xB0000000;
    public static final int VANILLA_GROOVE_LIGHT = 0x60FFFFFF;
    public static final int VANILLA_HALF_HOVER = 0x28FFFFFF;
    public static final int VANILLA_HALF_PRESSED = 0x30000000;
    public static final int VANILLA_TEXT = 0xFFFFFFFF;
    public static final int VANILLA_TEXT_HOVER = 0xFFFFFFA0;
    public static final int VANILLA_TEXT_DISABLED = 0xFFA0A0A0;

    // --- Text strata (regular, dim labels, disabled, error red) ---
    public static final int TEXT = 0xFFECE8E1;
    public static final int TEXT_DIM = 0xFFAAB3BC;
    public static final int TEXT_DISABLED = 0xFF5B636C;
    public static final int TEXT_ERROR = 0xFFFF5555;

    // --- Preview canvas guides ---
    public static final int GUIDE_GRID = 0x0DFFFFFF;
    public static final int GUIDE_AXIS_SHADOW = 0x50000000;
    public static final int GUIDE_AXIS = 0x28FFFFFF;
    /** The corner ticks framing a preview stage. */
    public static final int PREVIEW_CORNER = 0x70FFFFFF;
    /** The transparency checkerboard's light and dark cells. */
    public static final int CHECKER_LIGHT = 0xFFBFBFBF;
    public static final int CHECKER_DARK = 0xFF7F7F7F;

    private CcTheme()
    {
    }

    /**
     * Window geometry derived from the current screen's size in GUI-scale units: the window is the
     * screen less a small margin (capped at 860x500), and its component sizes step between a small,
     * a regular and a roomy set.
     */
    public static final class Workspace
    {
        public final int width;
        public final int height;
        /** Vertical gap between section blocks. */
        public final int gap;
        /** Header height. */
        public final int header;
        /** Footer height. */
        public final int footer;
        /** Footer/utility button height. */
        public final int button;
        /** Inline tool button height. */
        public final int tool;
        /** Input strip height. */
        public final int strip;
        /** Selection chip height. */
        public final int chip;
        /** Card height. */
        public final int card;
        /** Caption band height below a card's picture. */
        public final int caption;

        public Workspace(int screenW, int screenH)
        {
            // 94 % of the screen, at least 12 px smaller than it, never above the ceiling.
            this.width = Math.max(1, Math.min(860, Math.min(screenW - 12, Math.round(screenW * 0.94f))));
            this.height = Math.max(1, Math.min(500, Math.min(screenH - 12, Math.round(screenH * 0.94f))));
            // Roomy needs both dimensions to be large; small looks only at height. If both held,
            // roomy would win in every ternary below.
            boolean roomy = this.height >= 410 && this.width >= 720;
            boolean small = this.height < 260;
            this.gap = roomy ? 10 : small ? 4 : 6;
            this.header = roomy ? 44 : small ? 24 : 30;
            this.footer = roomy ? 42 : small ? 26 : 30;
            this.button = roomy ? 26 : small ? 18 : 20;
            this.tool = roomy ? 22 : small ? 16 : 18;
            this.strip = roomy ? 26 : small ? 18 : 20;
            this.chip = roomy ? 21 : small ? 14 : 17;
            this.card = roomy ? 54 : small ? 34 : 40;
            this.caption = roomy ? 28 : small ? 14 : 20;
        }
    }

    /** A framed panel: fill with a 1 px outline. */
    public static void panel(CrosshairCanvas c, int x, int y, int w, int h, int fill, int border)
    {
        // Empty or negative sizes draw nothing instead of handing the canvas a degenerate rect.
        if (w <= 0 || h <= 0) {
            return;
        }
        c.rect(x, y, w, h, fill);
        c.outline(x, y, w, h, 1, border);
    }

    /** A check pattern behind a transparent preview: a light background with dark cells of
     * {@code cell} px, offset on every other row. */
    public static void checkerboard(CrosshairCanvas c, int x, int y, int w, int h, int cell)
    {
        if (w <= 0 || h <= 0 || cell <= 0) {
            return;
        }
        // One light fill covers the whole area; only the dark cells are drawn on top of it.
        c.rect(x, y, w, h, CHECKER_LIGHT);
        int row = 0;
        for (int cy = 0; cy < h; cy += cell, row++) {
            int ch = Math.min(cell, h - cy);
            // Odd rows start one cell in, which gives the staggered pattern. Example: with cell 4,
            // row 0 has dark cells at 0, 8, 16 and row 1 at 4, 12, 20. The min() calls clip the
            // last cell at the right and bottom edges.
            for (int cx = (row & 1) * cell; cx < w; cx += cell * 2) {
                c.rect(x + cx, y + cy, Math.min(cell, w - cx), ch, CHECKER_DARK);
            }
        }
    }

    /**
     * Clamps {@code s} to {@code maxWidth} px, appending an ellipsis when it does not fit. Returns
     * the string unchanged when it already fits.
     */
    public static String fit(CrosshairCanvas c, String s, int maxWidth)
    {
        if (s == null || s.isEmpty()) {
            return "";
        }
        if (maxWidth <= 0) {
            return "";
        }
        if (c.textWidth(s) <= maxWidth) {
            return s;
        }
        String ellipsis = "\u2026";
        // The ellipsis width is reserved first, so the kept prefix plus the ellipsis stays within
        // maxWidth.
        int budget = maxWidth - c.textWidth(ellipsis);
        if (budget <= 0) {
            return "";
        }
        int end = s.length();
        // Drops one char at a time from the end and re-measures the prefix each time. The cost
        // grows with how much must be cut.
        while (end > 0 && c.textWidth(s.substring(0, end)) > budget) {
            end--;
        }
        if (end > 0 && Character.isHighSurrogate(s.charAt(end - 1))) {
            end--; // never strand half of a surrogate pair
        }
        return s.substring(0, end) + ellipsis;
    }

    /** The shared uppercase conversion for drawn labels, so measured and drawn strings agree.
     * {@link Locale#ROOT} keeps the casing independent of the player's locale. */
    public static String upper(String s)
    {
        return s == null ? "" : s.toUpperCase(Locale.ROOT);
    }

    /** A panel heading: uppercase + ellipsis-fit, drawn in {@link #TEXT_DIM}. */
    public static void heading(CrosshairCanvas c, String s, int x, int y, int maxWidth)
    {
        c.text(fit(c, upper(s), maxWidth), x, y, TEXT_DIM, false);
    }

    /**
     * A fill with a one-pixel outline and an extra border pixel inside each corner. A fill with zero
     * alpha is skipped (outline only). Below 4x4 it falls back to {@link #panel}.
     */
    public static void frame(CrosshairCanvas c, int x, int y, int w, int h, int fill, int border)
    {
        if (w < 4 || h < 4) {
            panel(c, x, y, w, h, fill, border); // too small to corner - plain outline
            return;
        }
        // The unsigned shift reads the alpha byte without sign extension, so opaque colours with
        // the top bit set count as non-zero.
        if (fill >>> 24 != 0) {
            c.rect(x + 1, y + 1, w - 2, h - 2, fill);
        }
        // Edges start one pixel in from each corner, so the four outer corner pixels stay
        // unpainted. The inner corner pixels below round the shape off.
        c.rect(x + 1, y, w - 2, 1, border);            // top edge
        c.rect(x + 1, y + h - 1, w - 2, 1, border);    // bottom edge
        c.rect(x, y + 1, 1, h - 2, border);            // left edge
        c.rect(x + w - 1, y + 1, 1, h - 2, border);    // right edge
        c.rect(x + 1, y + 1, 1, 1, border);            // inner corner pixels
        c.rect(x + w - 2, y + 1, 1, 1, border);
        c.rect(x + 1, y + h - 2, 1, 1, border);
        c.rect(x + w - 2, y + h - 2, 1, 1, border);
    }

    /** The workspace window frame: a dark shadow ring, the window body, a header strip with a
     * separator, and a short accent rail in the header ({@code headerH} tall). */
    public static void window(CrosshairCanvas c, int x, int y, int w, int h, int headerH)
    {
        // Zero fill means frame() draws only the outline: a dark ring one pixel outside the body.
        frame(c, x - 1, y - 1, w + 2, h + 2, 0, FRAME_SHADOW);               // dark shadow ring
        frame(c, x, y, w, h, WINDOW, FRAME);                                 // window body + structural outline
        c.rect(x + 2, y + 2, w - 4, headerH - 2, WINDOW_HEADER);             // header strip, inset so the edge shows
        c.rect(x + 2, y + 2, w - 4, 1, 0x22FFFFFF);                          // soft inner top highlight
        c.rect(x + 1, y + headerH, w - 2, 1, FRAME);
        // Example: a header of 44 gives a 30 px rail, 30 gives 16, and 24 gives 10. The rail is
        // never shorter than 8.
        int barH = Math.max(8, headerH - 14);
        c.rect(x + accentInset(headerH), y + (headerH - barH) / 2, accentWidth(headerH), barH, ACCENT);
    }

    /**
     * The floating-panel frame: dark drop shadow + card + an inner top highlight. The caller draws
     * its own title and interior.
     */
    public static void floatingPanel(CrosshairCanvas c, int x, int y, int w, int h)
    {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The shadow is drawn first and offset by 2 px; the card then covers all of it except the
        // lower-right strip.
        c.rect(x + 2, y + 2, w, h, 0x78000000);                           // soft drop shadow (offset down-right)
        frame(c, x, y, w, h, CARD, FRAME);                    // card + structural outline
        if (w > 4 && h > 4) {
            c.rect(x + 2, y + 2, w - 4, 1, 0x20FFFFFF);      // inner top highlight
        }
    }

    /**
     * One caption row: {@code label} at the left as a {@link #heading}, with an optional
     * {@code detail} right-aligned on the same line, vertically centred in the {@code h}-tall band.
     */
    public static void section(CrosshairCanvas c, String label, String detail, int x, int y, int w, int h)
    {
        // Detail text gets at most half the width. The label gets the rest minus a SPACE gap, so
        // the two never overlap.
        int detailW = detail == null ? 0 : Math.min(c.textWidth(detail), w / 2);
        int textY = textTop(c, y, h);
        heading(c, label, x, textY, w - detailW - SPACE);
        if (detailW > 0) {
            c.text(fit(c, detail, detailW), x + w - detailW, textY, TEXT_DIM, false); // right edge, labels' line
        }
    }

    /**
     * Footer chrome: the header tone over {@code y..y+h-1} (the final row stays transparent) with a
     * 1 px {@link #BORDER} rule on top. The caller draws its own children.
     */
    public static void footer(CrosshairCanvas c, int x, int y, int w, int h)
    {
        // Both fills start at x + 1 and are w - 2 wide, so the window's 1 px side frame stays
        // visible.
        c.rect(x + 1, y, w - 2, h - 1, WINDOW_HEADER);
        c.rect(x + 1, y, w - 2, 1, BORDER);
    }

    /**
     * A row of {@code capacity} 3 px segments across {@code w}, the first {@code used} lit in the
     * accent. Draws nothing when the segments would be narrower than 3 px.
     */
    public static void slotMeter(CrosshairCanvas c, int x, int y, int w, int used, int capacity)
    {
        // Requires at least 3 px per slot, so each segment is at least 1 px wide after its 2 px
        // gap.
        if (capacity <= 0 || w < capacity * 3) {
            return;
        }
        for (int i = 0; i < capacity; i++) {
            // Integer division spreads the remainder across the slots. Example: w = 50 with 4
            // slots gives edges 0, 12, 25, 37, 50 and segments 10, 11, 10, 11 px wide.
            int left = x + i * w / capacity;
            int right = x + (i + 1) * w / capacity;
            c.rect(left, y, right - left - 2, 3, i < used ? ACCENT : TRACK);
        }
    }

    /**
     * Paints {@code text} inside a bordered badge at {@code x,y}. The text is uppercased and
     * ellipsis-fit to the width left after padding. Returns the badge width (0 when nothing fits).
     */
    public static int badge(CrosshairCanvas c, String text, int x, int y, int maxW)
    {
        // The 8 px is the 4 px text padding on each side of the badge.
        String shown = fit(c, upper(text), maxW - 8);
        // Returns 0 when nothing fits, so callers can lay out as if no badge was drawn.
        if (shown.isEmpty()) {
            return 0;
        }
        int w = c.textWidth(shown) + 8;
        int h = c.lineHeight() + 5;
        c.rect(x, y, w, h, ACCENT_SURFACE);
        c.outline(x, y, w, h, 1, ACCENT_PRESSED);
        c.text(shown, x + 4, textTop(c, y, h), ACCENT, false);
        return w;
    }

    /**
     * The window title: drawn uppercase at 2x when it fits in the width at that scale AND the band
     * is at least two line heights + 8 px tall, otherwise at 1x. Returns the pixel width consumed.
     */
    public static int windowTitle(CrosshairCanvas c, String title, int x, int y, int w, int h)
    {
        String text = upper(title);
        // 2x is used only when the full uppercase text fits at double width; otherwise the title
        // drops to 1x and may be ellipsised.
        boolean doubled = c.textWidth(text) * 2 <= w && h >= c.lineHeight() * 2 + 8;
        int scale = doubled ? 2 : 1;
        // The text is drawn in scaled space, so it is clipped against w / scale to stay within w
        // on screen.
        String shown = fit(c, text, w / scale); // the clip happens BEFORE scaling
        c.push();
        // try/finally always pops the pushed transform, even when drawing throws.
        try {
            // The translate runs before the scale, so this offset is in unscaled screen pixels.
            c.translate(x, y + (h - (c.lineHeight() - 1) * scale) / 2); // center the cap-height band
            c.scale(scale, scale);
            c.text(shown, 0, 0, TEXT, false);
        }
        finally {
            c.pop();
        }
        return c.textWidth(shown) * scale;
    }

    /**
     * X offset from which a window title may start so it never sits under the accent rail
     * {@link #window} draws for this header height.
     */
    public static int windowTitleInset(int headerH)
    {
        // Example: a 30+ px header gives 10 + 4 + 9 = 23; a shorter header gives 6 + 2 + 5 = 13.
        return accentInset(headerH) + accentWidth(headerH) + (headerH >= 30 ? 9 : 5);
    }

    private static int accentInset(int headerH)
    {
        return headerH >= 30 ? 10 : 6;
    }

    private static int accentWidth(int headerH)
    {
        return headerH >= 30 ? 4 : 2;
    }

    /**
     * Deterministic pixel noise over {@code w} x {@code h} in 2 px cells. The same {@code seed}
     * always paints the same pixels (a hash of position + seed, no RNG), so re-renders keep the
     * texture.
     */
    public static void speckle(CrosshairCanvas c, int x, int y, int w, int h, int seed)
    {
        // Only whole 2x2 cells are painted, so with an odd size the last row or column stays bare.
        for (int py = 0; py + 1 < h; py += 2) {
            for (int px = 0; px + 1 < w; px += 2) {
                // Integer overflow wraps in Java, so the hash is deterministic for a given
                // position and seed.
                int hash = px * 73856093 ^ py * 19349663 ^ (seed + 1) * 83492791;
                hash ^= hash >>> 13;
                hash *= 0x5bd1e995;
                hash ^= hash >>> 15;
                // Three of the eight low-bit values paint, so about 37.5 % of cells are tinted.
                switch (hash & 7) {
                    case 0: c.rect(x + px, y + py, 2, 2, 0x38000000); break; // shade
                    case 1: c.rect(x + px, y + py, 2, 2, 0x28FFFFFF); break; // soft light lift
                    case 2: c.rect(x + px, y + py, 2, 2, 0x1C000000); break; // faint grain
                    default: break;
                }
            }
        }
    }

    /** Ellipsis-fits and horizontally centres {@code s} over [{@code x}, {@code x}+{@code w}) at {@code y}. */
    public static void textCentered(CrosshairCanvas c, String s, int x, int y, int w, int argb)
    {
        String shown = fit(c, s, w - 4);
        // A float x keeps an odd leftover width centred to the half pixel. The w - 4 clip leaves
        // at least 2 px on each side.
        c.text(shown, x + (w - c.textWidth(shown)) / 2.0f, y, argb, false);
    }

    /** The y a single line of drawn text should start at to sit vertically centred in a {@code h}-tall cell whose top is {@code y}. */
    public static int textTop(CrosshairCanvas c, int y, int h)
    {
        // Example: with a 9 px line in a 20 px cell, text starts at y + 5 + 1 = y + 6.
        return y + (h - c.lineHeight()) / 2 + 1;
    }

    /** A 1-px {@link #FOCUS} ring around a drawn field frame. */
    public static void focusRing(CrosshairCanvas c, int x, int y, int w, int h)
    {
        c.outline(x - 1, y - 1, w + 2, h + 2, 1, FOCUS);
    }

    /**
     * A colour with its alpha scaled by {@code factor}, keeping the RGB. Delegates to
     * {@link Argb#mulAlpha}.
     */
    public static int fade(int argb, float factor)
    {
        return Argb.mulAlpha(argb, factor);
    }

    /** Whether {@code mx,my} lies inside the screen-space rect. */
    public static boolean inside(double mx, double my, int x, int y, int w, int h)
    {
        // Half-open on the right and bottom edges, so adjacent rects never both claim a shared
        // edge.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
