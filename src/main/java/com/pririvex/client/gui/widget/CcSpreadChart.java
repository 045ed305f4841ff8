package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.util.Clamp;

/**
 * Spread history as a small plot under a captioned legend: movement as bars off a zero line,
 * action as one dot per column. Holds no history itself; it reads the {@link Source} each
 * frame, with the newest sample at the right.
 */
public class CcSpreadChart extends CcWidget {

    /** Height of the caption row above the plot. */
    public static final int CAPTION_H = 13;

    /** Data the chart reads each frame. */
    public interface Source {
        /** Samples currently held, oldest first. */
        int samples();

        /** Movement value; clamped to [-1.5, 3] when drawn. */
        float movement(int sample);

        /** Action value; clamped to [0, 1] when drawn. */
        float action(int sample);
    }

    private final Source source;

    public CcSpreadChart(int x, int y, int width, int height, Source source) {
        super(x, y, width, height, TextCompat.translatable("pririvex.editor.chart"));
        this.source = source;
        this.field_22763 = false; // a reading to look at, never a thing to press
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        int x = getX();
        int y = getY();
        int w = this.method_25368();
        drawCaption(c, x, y + 1, w);
        drawPlot(c, x, y + CAPTION_H, w, this.method_25364() - CAPTION_H);
    }

    /** The heading, with the legend right-aligned beside it when there is room. */
    private static void drawCaption(CrosshairCanvas c, int x, int ty, int w) {
        String move = CcUi.str(TextCompat.translatable("pririvex.editor.chart.movement"));
        String action = CcUi.str(TextCompat.translatable("pririvex.editor.chart.action"));
        // Swatch, word, gap, swatch, word.
        int legendW = 8 + c.textWidth(move) + 10 + 8 + c.textWidth(action);
        // The legend is kept only if at least 50 px remain, and the heading is then cut 6 px short
        // of it.
        boolean legend = w - legendW >= 50;
        CcTheme.heading(c, CcUi.str(TextCompat.translatable("pririvex.editor.chart")),
                x, ty, legend ? w - legendW - 6 : w);
        if (!legend) {
            return; // too narrow to carry both: the legend drops before the heading is clipped
        }
        int lx = x + w - legendW;
        c.rect(lx, ty + 2, 5, 5, 0xFF5B636C);
        c.text(move, lx + 8, ty, CcTheme.TEXT_DIM, false);
        int ax = lx + 8 + c.textWidth(move) + 10;
        c.rect(ax, ty + 4, 6, 1, CcTheme.ACCENT);
        c.text(action, ax + 8, ty, CcTheme.TEXT_DIM, false);
    }

    private void drawPlot(CrosshairCanvas c, int x, int y, int w, int h) {
        // At 4 px or less the inner area, being two smaller, would be 2 px or less.
        if (w <= 4 || h <= 4) {
            return;
        }
        CcTheme.panel(c, x, y, w, h, CcTheme.PANEL_INSET, CcTheme.BORDER);

        // Zero line two thirds down, matching the movement range of -1.5 to 3.
        int zeroY = y + 1 + (h - 2) * 2 / 3;
        c.rect(x + 1, zeroY, w - 2, 1, CcTheme.BORDER);

        int innerX = x + 1;
        int innerW = w - 2;
        int innerY = y + 1;
        int innerH = h - 2;
        c.nextLayer();

        int count = source.samples();
        // Only the newest innerW samples fit. With fewer samples, the left of the plot stays
        // empty.
        int n = Math.min(count, innerW);
        // Fixed scale: the inner height spans the clamped movement range of 4.5 units.
        float perUnit = innerH / 4.5f;
        for (int i = 0; i < n; i++) {
            int sample = count - n + i;
            int col = innerX + innerW - n + i; // right-aligned: newest at the right
            float m = Clamp.f(source.movement(sample), -1.5f, 3.0f);
            int mh = Math.round(Math.abs(m) * perUnit);
            if (mh > 0) {
                // Positive bars end just above the zero line and negative ones start just below
                // it, so the line itself stays visible.
                c.rect(col, m >= 0 ? zeroY - mh : zeroY + 1, 1, mh, 0xFF5B636C);
            }
            // Action scales only over the span above zero: 0 sits on the zero line and 1 on
            // innerY.
            int ay = zeroY - Math.round(Clamp.f01(source.action(sample)) * (zeroY - innerY));
            c.rect(col, ay, 1, 1, CcTheme.ACCENT);
        }
    }
}
