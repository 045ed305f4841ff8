/*
 * Draws a list row's text by reading both suppliers on every draw, so changed text or colour shows
 * without rebuilding the row.
 */
package com.pririvex.client.gui.widget;

import com.pririvex.client.render.CrosshairCanvas;

import java.util.function.IntSupplier;
import java.util.function.Supplier;

/**
 * The standard one-line {@link CcList} row: text read from a per-frame supplier, ellipsis-clipped
 * to the row.
 */
public final class CcTextRow implements CcList.Row
{
    private final Supplier<String> text;
    private final IntSupplier argb;

    public CcTextRow(String text, int argb)
    {
        // Fixed values become constant suppliers, so draw has one path for both constructors.
        this(() -> text, () -> argb);
    }

    public CcTextRow(Supplier<String> text, IntSupplier argb)
    {
        this.text = text;
        this.argb = argb;
    }

    @Override
    public void draw(CrosshairCanvas c, int x, int y, int w, int h, boolean hovered, boolean selected,
            int mouseX, int mouseY, float partialTick)
    {
        // Fitting to w - 8 from x + 4 leaves 4 px each side; y matches CcTheme.textTop, e.g. h 20
        // with line height 9 gives y + 6.
        c.text(CcTheme.fit(c, this.text.get(), w - 8), x + 4, y + (h - c.lineHeight()) / 2 + 1,
                this.argb.getAsInt(), false);
    }
}
