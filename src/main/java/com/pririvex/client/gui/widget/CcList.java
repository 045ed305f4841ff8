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
 * A virtualized single-select list with mouse-wheel scrolling, keyboard navigation,
 * a themed scrollbar (drag the thumb, click the track to jump) that only
 * shows when the content overflows, and optional drag-to-reorder.
 *
 * <p>Row content is supplied by a {@link Row} painter. Only the visible rows are rendered,
 * with a scissor for pixel clipping.</p>
 */
public class CcList extends CcWidget {

    private static final int BAR_W = 5;
    private static final float WHEEL_ROWS = 1f;
    private static final long DOUBLE_CLICK_MS = 350;
    private static final double REORDER_THRESHOLD = 4;

    /** Paints one row's contents into the canvas (background/selection are handled by the list). */
    public interface Row {
        /** Draw the row at ({@code x},{@code y}) sized {@code w}x{@code h}; {@code mouseX/Y} are
         *  the raster mouse coordinates for nested widgets. */
        void draw(CrosshairCanvas c, int x, int y, int w, int h, boolean hovered, boolean selected,
                  int mouseX, int mouseY, float partialTicks);

        /** Mouse-down on this row at {@code (localX, localY)} relative to the row origin; the row is
         *  already selected. Return {@code true} to consume the click (e.g. an embedded toggle) and
         *  suppress double-click and drag handling, {@code false} to let the list handle them.
         *  Default: not consumed. */
        default boolean click(double localX, double localY, int button, int w, int h) {
            return false;
        }
    }

    /** Notified with the newly selected index (or {@code -1} for none). */
    @FunctionalInterface
    public interface SelectListener {
        void onSelect(int index);
    }

    /** Notified when a row is activated — Enter/double-click. */
    @FunctionalInterface
    public interface ActivateListener {
        void onActivate(int index);
    }

    /**
     * Notified when a row is dragged to a new position via drag-to-reorder, so the owner can
     * reorder its own data model. {@code from} is the row's original index, {@code to} its new
     * one; the two always differ.
     */
    @FunctionalInterface
    public interface ReorderListener {
        void onReorder(int from, int to);
    }

    private final List<Row> rows = new ArrayList<>();
    private final int rowHeight;

    private int selected = -1;
    private double scroll;

    private boolean drawBackground = true;
    private boolean highlightRows = true;
    private class_2561 emptyText = TextCompat.empty();

    private SelectListener onSelect;
    private ActivateListener onActivate;
    private ReorderListener onReorder;

    // Transient interaction state.
    private boolean draggingBar;
    private double barGrabOffset;
    private int pressRow = -1;
    private double pressY;
    private boolean reordering;
    private double dragY;
    private long lastClickTime;
    private int lastClickRow = -1;

    public CcList(int x, int y, int width, int height, int rowHeight) {
        super(x, y, width, height);
        // At least 8 px, which also keeps rowAt, dropIndex and the paging division away from zero.
        this.rowHeight = Math.max(8, rowHeight);
    }

    // ------------------------------------------------------------------ data

    /** Replace the rows. Keeps the selection index if still in range, else moves it to the last row (or none). */
    public void setRows(List<? extends Row> newRows) {
        rows.clear();
        if (newRows != null) {
            for (Row r : newRows) if (r != null) rows.add(r);
        }
        if (selected >= rows.size()) selected = rows.isEmpty() ? -1 : rows.size() - 1;
        // A pending press or drag refers to old row indices, so it is dropped.
        pressRow = -1;
        reordering = false;
        clampScroll();
    }

    public List<Row> rows() { return Collections.unmodifiableList(rows); }

    // ------------------------------------------------------- fluent configuration

    public CcList onSelect(SelectListener listener) { this.onSelect = listener; return this; }
    /** Fires on Enter/double-click. */
    public CcList onActivate(ActivateListener listener) { this.onActivate = listener; return this; }
    public CcList onReorder(ReorderListener listener) { this.onReorder = listener; return this; }
    public CcList drawBackground(boolean value) { this.drawBackground = value; return this; }
    public CcList highlightRows(boolean value) { this.highlightRows = value; return this; }
    public CcList emptyText(class_2561 text) { this.emptyText = text == null ? TextCompat.empty() : text; return this; }

    public int rowHeight() { return rowHeight; }

    // --------------------------------------------------------------- selection

    public int selected() { return selected; }

    public void setSelected(int index) {
        this.selected = (index >= 0 && index < rows.size()) ? index : -1;
        if (selected >= 0) scrollToRow(selected);
    }

    private void select(int index) {
        int i = (index >= 0 && index < rows.size()) ? index : -1;
        if (i == selected) return;
        selected = i;
        if (i >= 0) scrollToRow(i);
        if (onSelect != null) onSelect.onSelect(i);
    }

    /** Scroll a row fully into view. */
    public void scrollToRow(int index) {
        if (index < 0 || index >= rows.size()) return;
        double top = index * (double) rowHeight;
        double bottom = top + rowHeight;
        // The scroll changes by the least amount that shows the whole row.
        if (top < scroll) scroll = top;
        else if (bottom > scroll + viewportH()) scroll = bottom - viewportH();
        clampScroll();
    }

    public double scroll() { return scroll; }

    public void setScroll(double value) {
        this.scroll = value;
        clampScroll();
    }

    /** The inset rect (inside the border) in raster px. */
    private int viewportX() { return getX() + 1; }
    private int viewportY() { return getY() + 1; }
    private int viewportH() { return Math.max(0, method_25364() - 2); }
    private int rowWidth() {
        int inner = Math.max(0, method_25368() - 2);
        // The scrollbar reserves BAR_W plus a 1 px gap.
        return needsBar() ? Math.max(0, inner - BAR_W - 1) : inner;
    }

    private int contentHeight() { return rows.size() * rowHeight; }
    private double maxScroll() { return Math.max(0, contentHeight() - viewportH()); }
    private boolean needsBar() { return contentHeight() > viewportH(); }

    private void clampScroll() {
        // NaN fails every comparison, so it needs its own check; otherwise NaN would survive both
        // clamps.
        if (Double.isNaN(scroll) || scroll < 0) scroll = 0;
        double m = maxScroll();
        if (scroll > m) scroll = m;
    }

    // ------------------------------------------------------------- hit testing

    /** The row index under the raster point, or {@code -1}. */
    private int rowAt(double my) {
        double local = my - viewportY() + scroll;
        if (local < 0) return -1;
        int i = (int) (local / rowHeight);
        return i < rows.size() ? i : -1;
    }

    private int barX() { return getX() + method_25368() - 1 - BAR_W; }

    private int thumbH() {
        int vh = viewportH();
        int content = Math.max(1, contentHeight());
        // The square is cast to long so a tall viewport cannot overflow int. The thumb is the
        // visible fraction of the track, at least 10 px; for example, vh 100 and content 400 give
        // 100*100/400 = 25 px.
        return Math.max(10, Math.min(vh, (int) ((long) vh * vh / content)));
    }

    private int thumbY() {
        double m = maxScroll();
        int trackTop = viewportY();
        int travel = viewportH() - thumbH();
        // The m <= 0 branch avoids dividing by zero when nothing overflows. For example, scroll
        // 150 of m 300 with travel 75 puts the thumb 38 px down (37.5 rounded).
        return trackTop + (m <= 0 ? 0 : (int) Math.round(scroll / m * travel));
    }

    // ---------------------------------------------------------------- input

    @Override
    protected boolean onPress(double mx, double my, int button) {
        // Scrollbar: grab the thumb or jump to the click.
        if (needsBar() && button == 0 && mx >= barX()) {
            int ty = thumbY(), th = thumbH();
            // Keeping the grab offset holds the thumb under the cursor. A track click centres the
            // thumb on the click instead.
            if (my >= ty && my < ty + th) barGrabOffset = my - ty;
            else { barGrabOffset = th / 2.0; scrollBarTo(my); }
            draggingBar = true;
            return true;
        }

        int i = rowAt(my);
        // A left click below the last row is still consumed, without changing the selection.
        if (i < 0) return button == 0;

        select(i);
        Row row = rows.get(i);
        // This uses the same rounded scroll as draw, so row-local click coordinates match where
        // the row was painted.
        int rowTop = viewportY() + i * rowHeight - (int) Math.round(scroll);
        boolean consumed = row.click(mx - viewportX(), my - rowTop, button, rowWidth(), rowHeight);
        // A consumed click skips double-click detection and does not arm a reorder drag.
        if (consumed) return true;

        if (button == 0) {
            long now = System.currentTimeMillis();
            if (i == lastClickRow && now - lastClickTime <= DOUBLE_CLICK_MS) {
                // Resetting lastClickRow stops a third quick click from counting as a second
                // double-click.
                lastClickRow = -1;
                activate(i);
            } else {
                lastClickRow = i;
                lastClickTime = now;
            }
            // Arm a potential reorder drag.
            pressRow = i;
            pressY = my;
            dragY = my;
        }
        return true;
    }

    @Override
    protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
        if (button != 0) return false;
        if (draggingBar) { scrollBarTo(my); return true; }
        // Reorder drags happen only with a listener set and a left press armed on a row.
        if (onReorder == null || pressRow < 0) return false;
        dragY = my;
        // A 4 px threshold separates a plain click from a drag. Clearing lastClickRow keeps a drag
        // followed by a click from activating the row.
        if (!reordering && Math.abs(my - pressY) >= REORDER_THRESHOLD) {
            reordering = true;
            lastClickRow = -1;
        }
        if (reordering) {
            // Auto-scroll near the edges.
            if (my < viewportY()) setScroll(scroll - rowHeight / 4.0);
            else if (my > viewportY() + viewportH()) setScroll(scroll + rowHeight / 4.0);
        }
        return true;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        // The bar drag ends on any release, whatever the button.
        draggingBar = false;
        if (reordering) {
            int from = pressRow;
            int to = dropIndex(my);
            reordering = false;
            pressRow = -1;
            if (from >= 0 && to >= 0 && to != from && onReorder != null) {
                // Only the selection index follows the moved row, and onSelect is not fired. The
                // rows list itself is not reordered here; the new order appears once rows are
                // replaced through setRows.
                selected = to;
                onReorder.onReorder(from, to);
            }
            return true;
        }
        pressRow = -1;
        return true;
    }

    /** The insertion index under the raster point, accounting for the row being dragged. */
    private int dropIndex(double my) {
        if (rows.isEmpty()) return -1;
        double local = my - viewportY() + scroll;
        // Rounding picks the nearest row boundary, so the drop point switches halfway through a
        // row.
        int slot = (int) Math.round(local / rowHeight);
        slot = Math.max(0, Math.min(rows.size(), slot));
        // Removing the dragged row shifts everything after it up by one.
        int to = slot > pressRow ? slot - 1 : slot;
        return Math.max(0, Math.min(rows.size() - 1, to));
    }

    private void scrollBarTo(double my) {
        int travel = viewportH() - thumbH();
        if (travel <= 0) return;
        double t = (my - barGrabOffset - viewportY()) / travel;
        setScroll(t * maxScroll());
    }

    @Override
    protected boolean onScroll(double mx, double my, double deltaY) {
        // Without overflow the wheel event is not consumed.
        if (!needsBar()) return false;
        if (deltaY == 0) return false;
        // Positive deltaY scrolls up, one row per wheel unit.
        setScroll(scroll - deltaY * rowHeight * WHEEL_ROWS);
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        if (rows.isEmpty()) return false;
        // A page is the number of fully visible rows, at least one.
        int page = Math.max(1, viewportH() / rowHeight);
        switch (key) {
            case GLFW.GLFW_KEY_UP -> { select(selected <= 0 ? 0 : selected - 1); return true; }
            case GLFW.GLFW_KEY_DOWN -> { select(selected < 0 ? 0 : Math.min(rows.size() - 1, selected + 1)); return true; }
            case GLFW.GLFW_KEY_PAGE_UP -> { select(Math.max(0, selected - page)); return true; }
            // With no selection, paging down counts from row 0.
            case GLFW.GLFW_KEY_PAGE_DOWN -> { select(Math.min(rows.size() - 1, Math.max(0, selected) + page)); return true; }
            case GLFW.GLFW_KEY_HOME -> { select(0); return true; }
            case GLFW.GLFW_KEY_END -> { select(rows.size() - 1); return true; }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                if (selected >= 0) { activate(selected); return true; }
                return false;
            }
            default -> { return false; }
        }
    }

    private void activate(int index) {
        if (onActivate == null || index < 0 || index >= rows.size()) return;
        CcUi.clickSound(this);
        onActivate.onActivate(index);
    }

    // ---------------------------------------------------------------- rendering

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        // Scroll is re-clamped each frame against the current viewport height.
        clampScroll();

        int x = getX();
        int y = getY();
        int width = method_25368();
        int height = method_25364();
        if (drawBackground) {
            CcTheme.panel(c, x, y, width, height, CcTheme.PANEL, CcTheme.BORDER);
        }

        int vx = viewportX(), vy = viewportY(), vw = rowWidth(), vh = viewportH();
        boolean over = CcTheme.inside(mouseX, mouseY, vx, vy, vw, vh);
        // Hover highlighting is suppressed while reordering.
        int hoverRow = (over && !reordering) ? rowAt(mouseY) : -1;

        c.nextLayer();
        if (vh > 0 && vw > 0) {
            c.pushScissor(vx, vy, vw, vh);
            try {
                int first = Math.max(0, (int) (scroll / rowHeight));
                int offset = (int) Math.round(scroll);
                for (int i = first; i < rows.size(); i++) {
                    int ry = vy + i * rowHeight - offset;
                    // Rows are contiguous, so the first row starting below the viewport ends the
                    // loop.
                    if (ry >= vy + vh) break;
                    boolean sel = i == selected;
                    boolean hov = i == hoverRow;
                    if (highlightRows && sel) c.rect(vx, ry, vw, rowHeight, CcTheme.SELECTION);
                    else if (highlightRows && hov) c.rect(vx, ry, vw, rowHeight, CcTheme.ROW_HOVER);
                    // This overlay tints the row being dragged.
                    if (reordering && i == pressRow) c.rect(vx, ry, vw, rowHeight, CcTheme.ROW_HOVER);
                    rows.get(i).draw(c, vx, ry, vw, rowHeight, hov, sel, mouseX, mouseY, partial);
                }
            } finally {
                c.popScissor();
            }
        }

        c.nextLayer();
        if (rows.isEmpty()) {
            String msg = CcUi.str(emptyText);
            if (!msg.isEmpty()) CcTheme.textCentered(c, msg, vx, vy + (vh - c.lineHeight()) / 2, vw, CcTheme.TEXT_DIM);
        }

        if (reordering) {
            // This uses the same rounded slot as dropIndex, but before the shift, so the line
            // marks the gap between rows where the drop lands.
            int slot = (int) Math.round((dragY - vy + scroll) / rowHeight);
            slot = Math.max(0, Math.min(rows.size(), slot));
            int ly = vy + slot * rowHeight - (int) Math.round(scroll);
            // The line is clamped so it stays visible at the very top or bottom.
            ly = Math.max(vy, Math.min(vy + vh - 2, ly - 1)); // keep the line inside the viewport
            c.rect(vx, ly, vw, 2, CcTheme.ACCENT);
        }

        if (needsBar()) {
            int bx = barX();
            c.rect(bx, vy, BAR_W, vh, CcTheme.PANEL_INSET);
            boolean onBar = CcTheme.inside(mouseX, mouseY, bx, vy, BAR_W, vh);
            c.rect(bx + 1, thumbY(), BAR_W - 2, thumbH(), draggingBar ? CcTheme.TEXT : (onBar ? CcTheme.TEXT : CcTheme.TEXT_DIM));
        }

        if (method_25370() && field_22763) CcTheme.focusRing(c, x, y, width, height);
    }
}
