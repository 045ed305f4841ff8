package com.pririvex.client.gui.widget;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_327;

/** Geometry, classic body gaps, clipped title header, and footer strip for one clean tool page. */
public final class CcWindow {
    private static final int MIN_BUTTON_W = 56;
    private static final int BUTTON_PAD = 28;

    public final int x;
    public final int y;
    public final int w;
    public final int h;
    public final int gap;
    public final int header;
    public final int footer;
    public final int button;
    public final int tool;
    public final int strip;
    public final int chip;
    public final int card;
    public final int caption;
    public final boolean roomy;

    /** Status lane from the most recent footer layout; {@code statusW <= 0} means no readable room. */
    private int statusX;
    private int statusW;

    private CcWindow(int screenW, int screenH, int width, int height, CcTheme.Workspace workspace) {
        w = width;
        h = height;
        // Integer centring; for example, screen 641 and width 600 give x = 20.
        x = (screenW - width) / 2;
        y = (screenH - height) / 2;
        gap = workspace.gap;
        header = workspace.header;
        footer = workspace.footer;
        button = workspace.button;
        tool = workspace.tool;
        strip = workspace.strip;
        chip = workspace.chip;
        card = workspace.card;
        caption = workspace.caption;
        roomy = workspace.header >= 40;
        // Fixed here because y, h, footer and button are final; for example, footer 32 and button
        // 20 put buttons 6 px below footerY().
        footerButtonY = footerY() + (footer - button) / 2;
    }

    public static CcWindow page(int screenW, int screenH) {
        CcTheme.Workspace workspace = new CcTheme.Workspace(screenW, screenH);
        return new CcWindow(screenW, screenH, workspace.width, workspace.height, workspace);
    }

    /** Centre a dialog no larger than the workspace and capped at {@code maxW} x {@code maxH}. */
    public static CcWindow dialog(int screenW, int screenH, int maxW, int maxH) {
        CcTheme.Workspace workspace = new CcTheme.Workspace(screenW, screenH);
        return new CcWindow(screenW, screenH, Math.min(workspace.width, maxW), Math.min(workspace.height, maxH), workspace);
    }

    public int innerX() {
        return x + CcTheme.INSET;
    }

    public int innerW() {
        return w - 2 * CcTheme.INSET;
    }

    public int bodyY() {
        return y + header + gap;
    }

    public int footerY() {
        return y + h - footer;
    }

    /** Bottom edge of the body region. */
    public int bodyBottom() {
        return footerY() - gap;
    }

    public int bodyH() {
        return Math.max(0, bodyBottom() - bodyY());
    }

    /** Vertically centred footer button/status strip top edge. */
    public int footerButtonY() {
        return footerButtonY;
    }

    private int footerButtonY;

    /**
     * Lay out and emit footer controls: left buttons flow from the inset, right buttons grow leftward,
     * and the space between them is reserved as a clipped status lane. Minimum shares are fractions of
     * the window width; when everything does not fit, all buttons shrink together.
     */
    public void footerButtons(List<CcButton> left, List<CcButton> right, float[] minShares, Consumer<CcButton> add) {
        // Used only for sizing; minShares is indexed across left then right in this order.
        List<CcButton> all = new ArrayList<>(left);
        all.addAll(right);
        class_327 font = ScreenCompat.font();
        int total = 0;
        for (int i = 0; i < all.size(); i++) {
            CcButton b = all.get(i);
            b.uppercase(true);
            int labelW = (font == null ? 60 : font.method_1727(CcTheme.upper(CcUi.str(b.method_25369())))) + BUTTON_PAD;
            int share = (minShares != null && i < minShares.length)
                    ? Math.round(w * minShares[i]) : 0;
            b.method_25358(Math.max(MIN_BUTTON_W, Math.max(labelW, share)));
            // A gap is counted after every button, including the last.
            total += b.method_25368() + gap;
        }
        int avail = innerW() - gap * 2;
        // One factor for all buttons. For example, total 300 against avail 240 gives 0.8, and
        // widths are truncated to int.
        float scale = total > avail ? (float) avail / total : 1f;

        int bx = innerX();
        for (CcButton b : left) {
            place(b, bx, scale, add);
            bx += b.method_25368() + gap;
        }
        // bx already includes the left group's trailing gap; place() scaled each left button
        // before bx advanced.
        statusX = bx + 2;
        int rx = innerX() + innerW();
        for (int i = right.size() - 1; i >= 0; i--) {
            CcButton b = right.get(i);
            // Scale before measuring the leftward position; place() then must not scale again.
            b.method_25358((int) (b.method_25368() * scale));
            rx -= b.method_25368();
            place(b, rx, 1f, add);
            rx -= gap;
        }
        // This can be zero or negative when the buttons fill the row; drawStatus then draws
        // nothing.
        statusW = rx - statusX - 2;
    }

    private void place(CcButton b, int bx, float scale, Consumer<CcButton> add) {
        if (scale != 1f) b.method_25358((int) (b.method_25368() * scale));
        b.setX(bx);
        b.setY(footerButtonY);
        add.accept(b);
    }

    /**
     * Draw the page frame, name/context header, and action footer. Title and optional subtitle
     * are both clipped to {@code titleRight} so they cannot collide with caller-owned header controls.
     */
    public void draw(CrosshairCanvas c, String title, String subtitle, int titleRight) {
        CcTheme.window(c, x, y, w, h, header);
        int titleX = x + CcTheme.windowTitleInset(header);
        // Inset 10 px from the nearer of titleRight and the window's right edge.
        int right = Math.min(titleRight, x + w) - 10;
        int drawn = CcTheme.windowTitle(c, title, titleX, y, right - titleX, header);
        if (subtitle != null && !subtitle.isEmpty()) {
            int subX = titleX + drawn + 14;
            // The subtitle is drawn only with at least 60 px of room; otherwise it is omitted, not
            // squeezed.
            if (right - subX >= 60) {
                // When windowTitle drew wider than the plain uppercase text, the subtitle is
                // nudged down 1 px.
                boolean big = drawn > c.textWidth(CcTheme.upper(title));
                c.text(CcTheme.fit(c, subtitle, right - subX), subX, CcTheme.textTop(c, y, header) + (big ? 1 : 0),
                        CcTheme.TEXT_DIM, false);
            }
        }
        CcTheme.footer(c, x, footerY(), w, footer);
    }

    /** Paint a sidebar fill from below the header down to the footer, and its separating rule. */
    public void drawSidebar(CrosshairCanvas c, int dividerX) {
        int top = y + header + 1;
        // Runs from just under the header rule to the footer top, ignoring gap.
        int sideH = footerY() - top;
        c.rect(x + 2, top, dividerX - x - 2, sideH, CcTheme.SIDEBAR);
        c.rect(dividerX, top, 1, sideH, CcTheme.BORDER);
    }

    /** Clipped footer status text in the lane between the button groups. Draw after {@link #footerButtons}. */
    public void drawStatus(CrosshairCanvas c, String text, int argb) {
        // Needs more than 20 px, which is stricter than the statusW <= 0 rule on the field.
        if (text == null || text.isEmpty() || statusW <= 20) return;
        c.text(CcTheme.fit(c, text, statusW), statusX, CcTheme.textTop(c, footerButtonY, button), argb, false);
    }

    public int statusX() {
        return statusX;
    }

    public int statusW() {
        return statusW;
    }
}
