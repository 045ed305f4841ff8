package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;

import java.util.function.Supplier;

import net.minecraft.class_2561;
import net.minecraft.class_327;

import org.lwjgl.glfw.GLFW;

/**
 * The editor's stepped input: a framed field flanked by arrows.
 *
 * <p>A click steps down on the left half and up on the right; the step fires only if the
 * release lands on the side the press began on. This widget fires one step per click, and
 * every step plays the button click.
 */
public class CcStepper extends CcWidget {

    /** Fired per step with -1 or 1. */
    @FunctionalInterface
    public interface Listener {
        void onStep(int delta);
    }

    private final class_2561 name;
    private final Supplier<String> label;
    private final Listener listener;

    /** When set, the field shows icon + label instead of the text alone. */
    private CcButton.Icon icon;

    /** Side a held press began on, or 0 — release counts only on that same side. */
    private int pressed;

    public CcStepper(int x, int y, int width, int height, class_2561 name,
            Supplier<String> label, Listener listener) {
        super(x, y, width, height, name);
        this.name = name != null ? name : TextCompat.empty();
        this.label = label;
        this.listener = listener;
        // Narration is rebuilt only here and after a step. A value changed by other means keeps
        // the old message until the next step.
        refreshNarration();
    }

    /** Puts an icon in front of the value. */
    public CcStepper icon(CcButton.Icon icon) {
        this.icon = icon;
        return this;
    }

    /** The width that fits the given text between both arrow columns, plus padding. */
    public static int widthFor(String text, int height) {
        class_327 font = ScreenCompat.font();
        // Falls back to 60 px when no font is available. A null text measures as empty.
        int labelW = font == null ? 60 : font.method_1727(text == null ? "" : text);
        // Each arrow column is as wide as the height (the field starts at x + h). Text 40 px wide
        // at height 20 gives 40 + 40 + 8 = 88.
        return labelW + 2 * height + 8;
    }

    /** Applies one step in the given direction. */
    public void step(int direction) {
        if (!this.field_22763 || !this.field_22764) {
            return;
        }
        CcUi.clickSound(this);
        if (listener != null) {
            // Any negative direction becomes -1, and zero or positive becomes 1, so the listener
            // only ever sees ±1.
            listener.onStep(direction < 0 ? -1 : 1);
        }
        refreshNarration();
    }

    private void refreshNarration() {
        this.method_25355(TextCompat.translatable("pririvex.narration.value",
                name, TextCompat.literal(label == null ? "" : label.get())));
    }

    /** Which side of the field's centre a pointer x lands on. */
    private int sideAt(double mx) {
        // The exact centre counts as the right side.
        return mx < getX() + this.method_25368() / 2d ? -1 : 1;
    }

    @Override
    protected boolean onPress(double mx, double my, int button) {
        if (button != 0) {
            return false;
        }
        pressed = sideAt(mx);
        return true;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        int side = pressed;
        // Cleared before stepping, so a release outside also drops the press.
        pressed = 0;
        // Only a release still on the pressed side commits the step.
        if (side != 0 && CcTheme.inside(mx, my, getX(), getY(), this.method_25368(), this.method_25364())
                && sideAt(mx) == side) {
            step(side);
        }
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        if (key == GLFW.GLFW_KEY_LEFT) {
            step(-1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_RIGHT) {
            step(1);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onScroll(double mx, double my, double deltaY) {
        // A zero delta is left unconsumed so it can reach other handlers.
        if (deltaY == 0 || !this.field_22763) {
            return false;
        }
        // Scrolling up steps down, scrolling down steps up.
        step(deltaY > 0 ? -1 : 1);
        return true;
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        int x = getX();
        int y = getY();
        int w = this.method_25368();
        int h = this.method_25364();

        boolean over = this.field_22763 && CcTheme.inside(mouseX, mouseY, x, y, w, h);
        int hoverSide = over ? sideAt(mouseX) : 0;

        // One frame for the whole unit, so the arrows read as flanks of the value they change;
        // its border lightens on hover.
        CcTheme.frame(c, x, y, w, h, CcTheme.STAGE_OVERLAY, over ? CcTheme.SELECT_OUTLINE : CcTheme.FRAME);
        if (this.method_25370() && this.field_22763) {
            CcTheme.focusRing(c, x, y, w, h);
        }

        int arrow = Math.max(4, h / 3);
        float cy = y + h / 2f;
        c.tri(x + h / 2f, cy, arrow, 270, arrowColor(hoverSide == -1));
        c.tri(x + w - h / 2f, cy, arrow, 90, arrowColor(hoverSide == 1));

        String text = label == null ? "" : label.get();
        int innerX = x + h;
        int innerW = w - 2 * h;
        if (icon == null) {
            CcTheme.textCentered(c, text, innerX, CcTheme.textTop(c, y, h), innerW, CcTheme.TEXT);
        } else {
            // Icon and text are centred together as one group.
            int size = Math.max(4, h - 6);
            // Reserves the icon's size plus a 4 px gap before fitting the text.
            String shown = CcTheme.fit(c, text, innerW - size - 4);
            int groupW = size + 4 + c.textWidth(shown);
            // When the group is wider than the field, it starts at innerX rather than left of it.
            int gx = innerX + Math.max(0, (innerW - groupW) / 2);
            icon.paint(c, gx, y + (h - size) / 2, size);
            c.text(shown, gx + size + 4, CcTheme.textTop(c, y, h), CcTheme.TEXT, false);
        }
    }

    private int arrowColor(boolean hovered) {
        if (!this.field_22763) {
            return CcTheme.TEXT_DISABLED;
        }
        return hovered ? CcTheme.ACCENT : CcTheme.TEXT_DIM;
    }
}
