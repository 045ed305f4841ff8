package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;

import org.lwjgl.glfw.GLFW;

/**
 * Tab strip: each tab sized to its label, falling back to equal segments when the labels do
 * not fit the width. The selected tab is underlined.
 *
 * <p>The strip only offers indices; what a selection means is up to the {@link Listener}.
 */
public class CcTabStrip extends CcWidget {

    private static final int TAB_PAD = 8;

    /** Called when the selected tab changes through {@link #select}. */
    @FunctionalInterface
    public interface Listener {
        void onSelect(int index);
    }

    private final List<class_2561> tabs;
    private final int[] tabX;
    private final int[] tabW;

    private int selected;
    private Listener listener;

    /** Layout cache keyed off width/x so paint never re-measures unchanged text. */
    private int layoutWidth = -1;
    /**
     * The impossible x forces the first layout to run.
     */
    private int layoutX = Integer.MIN_VALUE;

    public CcTabStrip(int x, int y, int width, int height, List<class_2561> tabs,
            int selected, Listener listener) {
        super(x, y, width, height, tabs != null && !tabs.isEmpty() ? tabs.get(0) : TextCompat.empty());
        // Null tabs become empty ones, and an empty list gets one empty tab. This keeps size() at
        // 1 or more, so clampIndex never returns -1.
        List<class_2561> copy = new ArrayList<>();
        if (tabs != null) {
            for (class_2561 t : tabs) {
                copy.add(t != null ? t : TextCompat.empty());
            }
        }
        if (copy.isEmpty()) {
            copy.add(TextCompat.empty());
        }
        // Copied, so later changes to the caller's list do not reach the strip. tabX and tabW are
        // sized once from this copy.
        this.tabs = Collections.unmodifiableList(copy);
        this.tabX = new int[copy.size()];
        this.tabW = new int[copy.size()];
        this.selected = clampIndex(selected);
        this.listener = listener;
        this.method_25355(this.tabs.get(this.selected));
    }

    public int size() {
        return tabs.size();
    }

    public int selected() {
        return selected;
    }

    /** Moves the selection without a click sound and without firing the listener. */
    public void setSelected(int index) {
        this.selected = clampIndex(index);
        this.method_25355(tabs.get(this.selected));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Selects a tab, clamped to range — fires the listener on change. */
    public void select(int index) {
        int i = clampIndex(index);
        if (i == selected) {
            return;
        }
        this.selected = i;
        this.method_25355(tabs.get(selected));
        CcUi.clickSound(this);
        if (listener != null) {
            listener.onSelect(selected);
        }
    }

    private int clampIndex(int i) {
        return Math.max(0, Math.min(tabs.size() - 1, i));
    }

    private void layout(CrosshairCanvas c) {
        // The cache is keyed only on method_25368() and x. Moving y or changing the text inside a
        // tab does not re-measure.
        if (layoutWidth == this.method_25368() && layoutX == getX()) {
            return;
        }
        int n = tabs.size();
        int total = 0;
        for (int i = 0; i < n; i++) {
            // Each tab's width is its label plus 8 px on each side, so "Tab" at 18 px wide becomes
            // 34.
            tabW[i] = c.textWidth(CcUi.str(tabs.get(i))) + 2 * TAB_PAD;
            total += tabW[i];
        }
        if (total > this.method_25368()) {
            // Labels do not fit: equal segments, the last taking the remainder.
            equalLayout();
        } else {
            // Natural-width segments packed from the left edge.
            int cx = getX();
            // Width left over to the right belongs to no tab, so tabAt returns -1 there.
            for (int i = 0; i < n; i++) {
                tabX[i] = cx;
                cx += tabW[i];
            }
        }
        this.layoutWidth = this.method_25368();
        this.layoutX = getX();
    }

    private void equalLayout() {
        int n = tabs.size();
        // Width 100 over 3 tabs gives 33, 33 and 34.
        int share = this.method_25368() / n;
        for (int i = 0; i < n; i++) {
            tabX[i] = getX() + i * share;
            tabW[i] = (i == n - 1) ? this.method_25368() - share * (n - 1) : share;
        }
    }

    private int tabAt(double mx) {
        if (layoutWidth != this.method_25368() || layoutX != getX()) {
            // Before a draw has laid out this width and x, clicks use equal segments. The cache
            // keys are left as they are, so the next draw still measures.
            equalLayout();
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (mx >= tabX[i] && mx < tabX[i] + tabW[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected boolean onPress(double mx, double my, int button) {
        if (button != 0) {
            return false;
        }
        int i = tabAt(mx);
        if (i < 0) {
            return false;
        }
        select(i);
        return true;
    }

    @Override
    protected boolean onScroll(double mx, double my, double deltaY) {
        if (deltaY == 0) {
            return false;
        }
        // Scrolling is clamped at the ends while the arrow keys wrap. Scrolling up moves left.
        select(selected + (deltaY > 0 ? -1 : 1));
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        int n = tabs.size();
        switch (key) {
            // Adding n keeps the modulo non-negative when stepping left from tab 0.
            case GLFW.GLFW_KEY_LEFT -> select((selected - 1 + n) % n);
            case GLFW.GLFW_KEY_RIGHT -> select((selected + 1) % n);
            case GLFW.GLFW_KEY_HOME -> select(0);
            case GLFW.GLFW_KEY_END -> select(n - 1);
            default -> { return false; }
        }
        // Handled keys are consumed even when select changes nothing.
        return true;
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        layout(c);
        int x = getX();
        int y = getY();
        int h = this.method_25364();

        // Bottom rule across the full strip width.
        c.rect(x, y + h - 1, this.method_25368(), 1, CcTheme.BORDER);

        boolean inside = this.field_22763 && CcTheme.inside(mouseX, mouseY, x, y, this.method_25368(), h);
        int hoverIndex = inside ? tabAt(mouseX) : -1;
        for (int i = 0; i < tabs.size(); i++) {
            boolean sel = i == selected;
            boolean hov = i == hoverIndex;
            // The wash stops above the rule.
            if (hov && !sel) {
                c.rect(tabX[i], y, tabW[i], h - 1, CcTheme.ROW_HOVER);
            }
            int color = !this.field_22763 ? CcTheme.TEXT_DISABLED
                    : (sel ? CcTheme.TEXT : (hov ? CcTheme.TEXT : CcTheme.TEXT_DIM));
            // Text is centred within h - 2 to keep clear of the 2 px underline rows.
            CcTheme.textCentered(c, CcUi.str(tabs.get(i)), tabX[i], CcTheme.textTop(c, y, h - 2), tabW[i], color);
        }
        // A 2px underline inset under the selected tab, muted when disabled.
        c.nextLayer();
        int sx = tabX[selected];
        int sw = tabW[selected];
        // The underline is at least 1 px, so tabs 4 px wide or narrower still show it.
        c.rect(sx + 2, y + h - 2, Math.max(1, sw - 4), 2,
                this.field_22763 ? CcTheme.ACCENT : CcTheme.ACCENT_PRESSED);
        if (this.method_25370() && this.field_22763) {
            c.outline(sx, y, sw, h, 1, CcTheme.FOCUS);
        }
    }
}
