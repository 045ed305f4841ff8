package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;

import java.util.function.IntSupplier;

import net.minecraft.class_2561;

import org.lwjgl.glfw.GLFW;

/**
 * Two actions sharing one button face, cut by a slanted divider. Each half keeps its own label
 * and its own action.
 *
 * <p>The divider may be fixed ({@link #setSplit}) or sized to the labels; hover, the pressed
 * half and the keyboard focus are tracked per half, and the narration names the focused half.
 */
public class CcSplitButton extends CcWidget {

    /** Which half of the button. */
    public enum Half { LEFT, RIGHT }

    /** Slant width over the full height. */
    private static final int SLANT = 6;

    /** Padding around each label. */
    private static final int LABEL_PADDING = 4;

    /** Smallest half the divider is clamped to. */
    private static final int MIN_HALF = 20;

    private final class_2561 leftLabel;
    private final class_2561 rightLabel;

    private Runnable leftAction;
    private Runnable rightAction;

    /** Divider offset from the left edge; negative sizes it to the labels. */
    private int fixedSplit = -1;

    /** Divider x as of the last draw, so press and release agree on the half. */
    private int splitX;

    private Half pressed;
    private Half focusedHalf = Half.LEFT;

    /** Overlay mode draws no face. */
    private boolean overlay;

    /** Live position read each frame when set. */
    private IntSupplier followX;
    private IntSupplier followY;

    public CcSplitButton(int x, int y, int width, int height,
            class_2561 leftLabel, Runnable leftAction, class_2561 rightLabel, Runnable rightAction) {
        super(x, y, width, height, leftLabel);
        this.leftLabel = leftLabel != null ? leftLabel : TextCompat.empty();
        this.rightLabel = rightLabel != null ? rightLabel : TextCompat.empty();
        this.leftAction = leftAction;
        this.rightAction = rightAction;
        // Starts at the middle so halfAt has a divider before the first draw lays one out.
        this.splitX = x + width / 2;
    }

    /** Replaces one half's action. */
    public void setOnPress(Half half, Runnable action) {
        if (half == Half.LEFT) {
            leftAction = action;
        } else {
            rightAction = action;
        }
    }

    /** Pins the divider so the faces never resize as their labels change. */
    public void setSplit(int offset) {
        this.fixedSplit = offset;
    }

    /** Makes the button's x and y follow the suppliers each frame. */
    public void followPosition(IntSupplier x, IntSupplier y) {
        this.followX = x;
        this.followY = y;
    }

    /** Borderless overlay: the face is not drawn, only the divider, highlight and labels. */
    public CcSplitButton overlay(boolean overlay) {
        this.overlay = overlay;
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.field_22763 = enabled;
        if (!enabled) {
            pressed = null;
        }
    }

    /** Fires one half's action — activation for both the mouse and the keyboard. */
    public void press(Half half) {
        // Keyboard activation comes straight here, so this guard covers it as well as mouse
        // release.
        if (!this.field_22763 || !this.field_22764 || half == null) {
            return;
        }
        CcUi.clickSound(this);
        Runnable action = half == Half.LEFT ? leftAction : rightAction;
        if (action != null) {
            action.run();
        }
    }

    /** The divider's x on a given row, leaning by {@link #SLANT} across the height. */
    private int dividerAt(int row) {
        // With method_25364() at 0 or 1, h - 1 would be zero or negative in the division below.
        int h = this.method_25364();
        if (h <= 1) {
            return splitX;
        }
        // Leans left going down: SLANT / 2 right of splitX on the top row, SLANT / 2 left of it
        // on the bottom row.
        return splitX + Math.round(SLANT / 2 - (float) (SLANT * row) / (h - 1));
    }

    /** Which half a point falls in — by the divider at that point's own row. */
    private Half halfAt(double mx, double my) {
        // Floor keeps points just above the top negative, and the clamp maps them to row 0. Points
        // below the bottom map to the last row.
        int row = (int) Math.floor(my - getY());
        row = Math.max(0, Math.min(this.method_25364() - 1, row));
        return mx < dividerAt(row) ? Half.LEFT : Half.RIGHT;
    }

    /**
     * Places the divider: the fixed offset, or else width apportioned between the halves in the
     * proportion of the labels' pixels plus their padding, clamped so neither half gets too small.
     */
    private void layoutSplit(CrosshairCanvas c) {
        int x = getX();
        int w = this.method_25368();
        int offset;
        if (fixedSplit >= 0) {
            offset = fixedSplit;
        } else {
            int lw = c.textWidth(CcUi.str(leftLabel)) + 2 * LABEL_PADDING;
            int rw = c.textWidth(CcUi.str(rightLabel)) + 2 * LABEL_PADDING;
            // With w = 100, lw = 40 and rw = 20, this gives round(4000 / 60) = 67, which sits
            // inside the clamp.
            offset = Math.round((float) (w * lw) / Math.max(1, lw + rw));
        }
        // The clamp also applies to a setSplit offset. With w = 100, offsets are held to 23..77,
        // and below a width of 46 the split is w / 2.
        int lo = MIN_HALF + SLANT / 2;
        int hi = w - MIN_HALF - SLANT / 2;
        // A button too narrow to honour both minimums splits down the middle instead.
        offset = (lo > hi) ? w / 2 : Math.max(lo, Math.min(hi, offset));
        this.splitX = x + offset;
    }

    @Override
    protected boolean onPress(double mx, double my, int button) {
        if (button != 0) {
            return false;
        }
        // Uses the splitX left by the last draw, which is the divider the user saw.
        pressed = halfAt(mx, my);
        setFocusedHalf(pressed);
        return true;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        // The press is cleared before the action runs and also when the release lands outside, so
        // a stale half never carries into the next click.
        Half was = pressed;
        pressed = null;
        // Fires only if the release lands inside, on the same half the press began on.
        if (was != null && CcTheme.inside(mx, my, getX(), getY(), this.method_25368(), this.method_25364())
                && halfAt(mx, my) == was) {
            press(was);
        }
        return true;
    }

    @Override
    protected boolean onKey(int key, int scancode, int modifiers) {
        // Arrow keys only move the focus. They fire nothing until an activation key is pressed.
        switch (key) {
            case GLFW.GLFW_KEY_LEFT -> {
                setFocusedHalf(Half.LEFT);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                setFocusedHalf(Half.RIGHT);
                return true;
            }
            default -> {
            }
        }
        if (CcUi.isActivateKey(key)) {
            press(focusedHalf);
            return true;
        }
        return false;
    }

    /** Moves the keyboard focus between halves, voicing the half just reached. */
    private void setFocusedHalf(Half half) {
        focusedHalf = half;
        // A mouse press also lands here, so the label passed to method_25355 follows the half last
        // pressed as well as the half last focused.
        this.method_25355(half == Half.LEFT ? leftLabel : rightLabel);
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        // Both suppliers must be set; one alone is ignored. The position moves before layoutSplit
        // so splitX follows the new x.
        if (followX != null && followY != null) {
            this.setX(followX.getAsInt());
            this.setY(followY.getAsInt());
        }
        int x = getX();
        int y = getY();
        int w = this.method_25368();
        int h = this.method_25364();
        layoutSplit(c);

        boolean over = this.field_22763 && CcTheme.inside(mouseX, mouseY, x, y, w, h);
        Half hovered = over ? halfAt(mouseX, mouseY) : null;
        // Hover takes precedence. The focused half is lit only when no half is hovered and
        // method_25370() and field_22763 both hold.
        Half lit = hovered != null ? hovered
                : (this.method_25370() && this.field_22763 ? focusedHalf : null);
        // The dark tint shows only while the pointer stays on the half the press began on.
        // Dragging off reverts to the hover tint.
        Half down = pressed != null && pressed == hovered ? pressed : null;

        if (!overlay) {
            drawFace(c, x, y, w, h, lit != null);
        }

        // A veil over the lit half: light while hovered or focused, dark while pressed.
        int tint = down != null ? CcTheme.VANILLA_HALF_PRESSED : CcTheme.VANILLA_HALF_HOVER;
        // The first and last rows are skipped, so the veil and seam stay inside the face's edge
        // rows.
        for (int row = 1; row < h - 1; row++) {
            int d = dividerAt(row);
            int ry = y + row;
            if (lit == Half.LEFT && this.field_22763) {
                c.rect(x + 1, ry, d - x - 1, 1, tint);
            } else if (lit == Half.RIGHT && this.field_22763) {
                // Starts at d + 2, past the two seam columns, and ends at x + w - 2, which makes
                // the width x + w - d - 3.
                c.rect(d + 2, ry, x + w - d - 3, 1, tint);
            }
            // The seam itself: a dark column with a light column to its right.
            c.rect(d, ry, 1, 1, CcTheme.VANILLA_GROOVE_DARK);
            c.rect(d + 1, ry, 1, 1, CcTheme.VANILLA_GROOVE_LIGHT);
        }

        int ty = CcTheme.textTop(c, y, h);
        // Label boxes use the divider's outermost lean (splitX ± 3), so text never crosses the
        // slanted seam on any row.
        int leftEnd = splitX - SLANT / 2 - 1;
        int rightStart = splitX + SLANT / 2 + 2;
        label(c, CcUi.str(leftLabel), x + 1, leftEnd - x - 1, ty, textColor(lit == Half.LEFT));
        label(c, CcUi.str(rightLabel), rightStart, x + w - 1 - rightStart, ty,
                textColor(lit == Half.RIGHT));
    }

    /** The shared face: a dark panel when disabled, otherwise bevelled with a white edge when lit. */
    private void drawFace(CrosshairCanvas c, int x, int y, int w, int h, boolean lit) {
        if (!this.field_22763) {
            CcTheme.panel(c, x, y, w, h, CcTheme.VANILLA_FACE_DISABLED, CcTheme.VANILLA_EDGE);
            return;
        }
        CcTheme.panel(c, x, y, w, h, CcTheme.VANILLA_FACE, lit ? CcTheme.VANILLA_EDGE_HOVER : CcTheme.VANILLA_EDGE);
        c.rect(x + 1, y + 1, w - 2, 1, CcTheme.VANILLA_HIGHLIGHT);
        c.rect(x + 1, y + h - 2, w - 2, 1, CcTheme.VANILLA_SHADE);
    }

    private int textColor(boolean lit) {
        if (!this.field_22763) {
            return CcTheme.VANILLA_TEXT_DISABLED;
        }
        return lit ? CcTheme.VANILLA_TEXT_HOVER : CcTheme.VANILLA_TEXT;
    }

    /** Truncates a label to its half's room and centres it in the half's box. */
    private static void label(CrosshairCanvas c, String s, int x, int w, int y, int argb) {
        // The label is fitted to its box minus padding, and the half-pixel centring avoids a bias
        // when the leftover is odd.
        String shown = CcTheme.fit(c, s, w - LABEL_PADDING);
        c.text(shown, x + (w - c.textWidth(shown)) / 2f, y, argb, true);
    }
}
