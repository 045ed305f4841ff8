// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The font: every character advances 6 GUI pixels, lines are 9 high. Glyphs are drawn with the
 * platform's monospaced font; where none can be had, each non-blank character is a solid block.
 * Colours with an alpha below 4 count as opaque.
 */
public class class_327 {

    private static final int ADVANCE = 6;
    private static final Font GLYPHS = new Font(Font.MONOSPACED, Font.PLAIN, 9);

    public final int field_2000 = 9;

    /** The strings drawn since the frame began, in order (runner-facing; the client clears it per frame). */
    public final List<String> drawn = new ArrayList<>();

    private boolean blocks;

    public int method_1727(String text) {
        // Every character counts 6 wide in this stub, while the game's font adds up each glyph's
        // own advance, so widths of mixed text differ from the game's. The same fixed width drives
        // trim.
        return text.length() * ADVANCE;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** Draws with a drop shadow; returns the end x. */
    public int method_1720(class_4587 matrices, String text, float x, float y, int color) {
        drawn.add(text);
        draw(matrices, text, x + 1, y + 1, shadow(color), false);
        draw(matrices, text, x, y, color, false);
        return (int) x + method_1727(text);
    }

    /** Draws without a shadow; returns the end x. */
    public int method_1729(class_4587 matrices, String text, float x, float y, int color) {
        drawn.add(text);
        draw(matrices, text, x, y, color, false);
        return (int) x + method_1727(text);
    }

    /** Draws a component run by run: a run's own colour replaces {@code color}'s RGB, and underlines show. */
    public void drawText(class_4587 matrices, class_2561 text, float x, float y, int color, boolean shadow) {
        drawn.add(text.getString());
        float[] left = {x};
        text.method_27658((style, run) -> {
            int c = style.color() == null ? color : (color & 0xFF000000) | style.color().rgb();
            if (shadow) draw(matrices, run, left[0] + 1, y + 1, shadow(c), style.underlined());
            draw(matrices, run, left[0], y, c, style.underlined());
            left[0] += method_1727(run);
            return Optional.empty();
        }, class_2583.field_24360);
    }

    /** The longest start of {@code text} that fits in {@code width}. */
    public String trim(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / ADVANCE)));
    }

    private static int shadow(int color) {
        return (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
    }

    private void draw(class_4587 matrices, String text, float x, float y, int color, boolean underline) {
        if (text.isEmpty()) return;
        Color paint = new Color((color & 0xFC000000) == 0 ? color | 0xFF000000 : color, true);
        class_332.draw(matrices, g -> {
            g.setColor(paint);
            g.translate(x, y);
            if (underline) g.fillRect(0, 8, method_1727(text), 1);
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (!Character.isWhitespace(c)) glyph(g, c, i * ADVANCE);
            }
        });
    }

    private void glyph(Graphics2D g, char c, int x) {
        if (!blocks) {
            try {
                g.setFont(GLYPHS);
                g.drawString(String.valueOf(c), x, 7);
                return;
            } catch (RuntimeException | Error e) {
                blocks = true;
            }
        }
        g.fillRect(x, 1, ADVANCE - 1, 7);
    }
}
