/*
 * A heading row with no interaction: a 2 px accent bar, then text taken from the supplier on every
 * draw, so the heading can change without rebuilding the widget.
 */
package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;

import java.util.function.Supplier;

import net.minecraft.class_2561;

public class CcSectionHeading extends CcWidget {

    private final Supplier<class_2561> text;

    public CcSectionHeading(int width, int height, Supplier<class_2561> text) {
        super(0, 0, width, height, text.get());
        this.text = text;
        field_22763 = false;
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        int h = c.lineHeight();
        // The text is centred vertically and nudged 1 px down; the bar starts 1 px above it and is
        // one pixel shorter than a line.
        int ty = getY() + (method_25364() - h) / 2 + 1;
        c.rect(getX(), ty - 1, 2.0F, h - 1, CcTheme.ACCENT);
        CcTheme.heading(c, CcUi.str(text.get()), getX() + 7, ty,
                method_25368() - 8);
    }
}
