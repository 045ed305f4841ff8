/*
 * Draws a label with a right-aligned row of color swatches, and turns left-button presses and the
 * left and right arrow keys into values passed to the pick consumer. The row never stores the
 * selection: index supplies the current value each time it is needed, and pick receives the new
 * one. The size, stride and start position are worked out afresh from the current width and height
 * on every call, so drawing and hit testing always use the same layout.
 */
package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.core.model.ColorSpec;
import com.pririvex.core.util.Argb;

import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.class_2561;

import org.lwjgl.glfw.GLFW;

/**
 * A labelled row of color swatches: Inherit (value -1, when offered), the eight presets
 * (0 to 7) and Custom (8).
 *
 * <p>The selected swatch is marked by its outline.
 */
public class CcSwatchRow extends CcWidget {

    private final class_2561 label;
    private final boolean inherit;

    private final IntSupplier index;
    private final IntSupplier custom;
    private final IntSupplier inheritArgb;
    private final IntConsumer pick;

    public CcSwatchRow(int width, int height, class_2561 label, boolean inherit,
            IntSupplier index, IntSupplier custom, IntSupplier inheritArgb, IntConsumer pick) {
        super(0, 0, width, height, label);
        this.label = label;
        this.inherit = inherit;
        this.index = index;
        this.custom = custom;
        this.inheritArgb = inheritArgb;
        this.pick = pick;
    }

    private int count() {
        // Nine slots for the presets 0 to 7 and Custom 8, plus one more when Inherit is offered.
        return 9 + (inherit ? 1 : 0);
    }

    /** The logical value at visual slot i (Inherit leads when present). */
    private int valueAt(int i) {
        return inherit ? i - 1 : i;
    }

    private int size() {
        // Two thirds of the width is shared among the slots, less a 2-pixel gap each, then capped
        // by the height minus 4 with a floor of 6; for example, width 150 with 10 slots gives 100
        // / 10 - 2 = 8.
        int byWidth = this.method_25368() * 2 / 3 / count() - 2;
        return Math.max(6, Math.min(this.method_25364() - 4, byWidth));
    }

    private int stride() {
        return size() + 2;
    }

    private int startX() {
        // The row ends one pixel inside the right edge; at x 0 and width 150 with 10 slots of
        // stride 10, it starts at 150 - 100 - 1 = 49.
        return getX() + this.method_25368() - count() * stride() - 1;
    }

    private int argbOf(int value) {
        if (value == -1) {
            return inheritArgb.getAsInt();
        }
        // Any value of 8 or above takes the custom color, so only 0 to 7 reach the preset lookup.
        if (value >= 8) {
            return custom.getAsInt();
        }
        return ColorSpec.presetArgb(value);
    }

    private int swatchAt(double mx, double my) {
        if (my < getY() || my >= getY() + this.method_25364()) {
            return -1;
        }
        // This returns a slot index, not a value. Each stride includes the 2-pixel gap after a
        // swatch, so a point in that gap counts as the swatch to its left.
        int rel = (int) Math.floor(mx - startX());
        if (rel < 0) {
            return -1;
        }
        int i = rel / stride();
        return i < count() ? i : -1;
    }

    private void choose(int value) {
        CcUi.clickSound(this);
        pick.accept(value);
    }

    @Override
    protected boolean onPress(double mx, double my, int button) {
        if (button != 0) {
            return false;
        }
        int i = swatchAt(mx, my);
        if (i < 0) {
            return false;
        }
        choose(valueAt(i));
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        // Keys step the logical value from the supplier, not the slot, and stop at -1 or 0 on the
        // left and at 8 on the right.
        int current = index.getAsInt();
        int lo = inherit ? -1 : 0;
        if (key == GLFW.GLFW_KEY_LEFT && current > lo) {
            choose(current - 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_RIGHT && current < 8) {
            choose(current + 1);
            return true;
        }
        return false;
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        int x = getX();
        int y = getY();
        int h = this.method_25364();
        boolean on = this.field_22763;

        if (on && CcTheme.inside(mouseX, mouseY, x, y, this.method_25368(), h)) {
            c.rect(x, y, this.method_25368(), h, CcTheme.ROW_HOVER);
        }
        if (on && this.method_25370()) {
            CcTheme.focusRing(c, x, y, this.method_25368(), h);
        }

        int sx0 = startX();
        // The label is cut to fit the space left of the swatches, less 6 pixels.
        c.text(CcTheme.fit(c, CcUi.str(label), sx0 - x - 6),
                x + 3, CcTheme.textTop(c, y, h),
                on ? CcTheme.TEXT : CcTheme.TEXT_DISABLED, false);

        int size = size();
        int selected = index.getAsInt();
        int hover = on ? swatchAt(mouseX, mouseY) : -1;
        for (int i = 0; i < count(); i++) {
            int value = valueAt(i);
            int sx = sx0 + i * stride();
            int sy = y + (h - size) / 2;
            int argb = argbOf(value);

            // Translucent colors get a checkerboard behind them so the alpha shows.
            if (Argb.alpha(argb) < 0xFF) {
                CcTheme.checkerboard(c, sx, sy, size, size, 2);
            }
            c.rect(sx, sy, size, size, on ? argb : CcTheme.fade(argb, 0.4f));
            // Inherit is marked with a diagonal stroke, Custom with a bar along its bottom.
            if (value == -1) {
                c.line(sx, sy + size, sx + size, sy, 1, 0xFFFF5555);
            } else if (value == 8) {
                c.rect(sx, sy + size - 2, size, 2, CcTheme.ACCENT);
            }
            // The selection is matched by value, but hover is matched by slot index, since
            // swatchAt returns slots.
            int ring = value == selected ? CcTheme.TEXT : (i == hover ? CcTheme.TEXT_DIM : CcTheme.BORDER);
            c.outline(sx - 1, sy - 1, size + 2, size + 2, 1, ring);
        }
    }
}
