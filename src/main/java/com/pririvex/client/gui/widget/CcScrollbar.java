/*
 * A vertical scrollbar that reads and writes its position through a Model, so the scroll value is
 * held by the caller, not here. Track and thumb geometry are recomputed from the model on every
 * call: the thumb length from the visible share of the content, its offset from scroll /
 * maxScroll. A left press on the thumb or the track starts a drag that lasts until release, and
 * the wheel moves by wheelStep per unit of delta. Nothing is drawn or hit-tested while maxScroll
 * is 0 or less.
 */
package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;

public class CcScrollbar extends CcWidget {

    public static final int BAR_W = 6;

    /**
     * Only dragTo limits the value passed to scrollTo to 0..maxScroll; wheel input passes scroll -
     * deltaY * wheelStep as it is.
     */
    public interface Model {
        double scroll();

        double maxScroll();

        void scrollTo(double scroll);
    }

    private final Model model;
    private final double wheelStep;
    private boolean dragging;
    /**
     * Offset of the cursor from the thumb top, held for the whole drag so the thumb does not jump
     * under the cursor.
     */
    private double grab;

    public CcScrollbar(int x, int y, int width, int height, double wheelStep, Model model) {
        super(x, y, width, height);
        this.model = model;
        this.wheelStep = wheelStep;
    }

    private int barX() {
        return getX() + method_25368() - BAR_W - 1;
    }

    private int trackY() {
        return getY() + 1;
    }

    private int trackH() {
        // The track is inset 1 px at top and bottom and is at least 1 px long.
        return Math.max(1, method_25364() - 2);
    }

    private int thumbH() {
        int th = trackH();
        // Thumb length is proportional to the visible share of the content
        double content = method_25364() + model.maxScroll();
        // With method_25364() at 100 and maxScroll 300, content is 400 and the track 98, so the
        // thumb is 98 * 100 / 400 = 24 px; it is never under 10 px or longer than the track.
        return Math.max(10,
                Math.min(th, (int) ((double) th * method_25364() / Math.max(1.0, content))));
    }

    private int thumbY() {
        double max = model.maxScroll();
        int travel = trackH() - thumbH();
        // Scroll 150 of 300 with track 98 and thumb 24 gives travel 74 and an offset of 37 px.
        return trackY() + (max <= 0.0 ? 0 : (int) Math.round(model.scroll() / max * travel));
    }

    private boolean scrollable() {
        return field_22764 && model.maxScroll() > 0.0;
    }

    @Override
    public boolean method_25405(double mx, double my) {
        return field_22763
                && scrollable()
                && CcTheme.inside(mx, my, barX(), trackY(), BAR_W, trackH());
    }

    @Override
    protected boolean onPress(double mx, double my, int button) {
        // Only the left button starts a drag.
        if (button != 0) {
            return false;
        }
        int ty = thumbY();
        int th = thumbH();
        if (my >= ty && my < ty + th) {
            // Grabbed the thumb: keep the cursor offset within it
            grab = my - ty;
        } else {
            // Clicked the track: jump so the thumb is centred on the cursor
            grab = th / 2.0;
            dragTo(my);
        }
        // dragging stays set until onRelease, which clears it for any button.
        dragging = true;
        return true;
    }

    @Override
    protected boolean onDrag(double mx, double my, int button, double dx, double dy) {
        if (!dragging) {
            return false;
        }
        dragTo(my);
        return true;
    }

    @Override
    protected boolean onRelease(double mx, double my, int button) {
        dragging = false;
        return true;
    }

    @Override
    protected boolean onScroll(double mx, double my, double deltaY) {
        if (deltaY == 0.0 || !scrollable()) {
            return false;
        }
        // Positive deltaY moves towards 0.
        model.scrollTo(model.scroll() - deltaY * wheelStep);
        return true;
    }

    private void dragTo(double my) {
        int travel = trackH() - thumbH();
        // When the thumb fills the track there is no travel to map the cursor onto, and this also
        // avoids dividing by zero.
        if (travel <= 0) {
            return;
        }
        // The thumb top's position along the travel, as a fraction clamped to 0..1, times
        // maxScroll.
        double t = (my - grab - trackY()) / travel;
        model.scrollTo(Math.max(0.0, Math.min(1.0, t)) * model.maxScroll());
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        if (!scrollable()) {
            return;
        }

        int mid = barX() + BAR_W / 2;
        c.rect(mid, trackY() + 2, 1.0F, trackH() - 4, CcTheme.BORDER);

        boolean hover = method_25405(mouseX, mouseY);
        // The thumb widens from 3 to 4 px on hover or drag; the halved width keeps it roughly
        // centred on the 1 px track line.
        int thumbW = (hover || dragging) ? 4 : 3;
        c.rect(mid - thumbW / 2, thumbY(), thumbW, thumbH(),
                dragging ? CcTheme.ACCENT : hover ? CcTheme.TEXT : CcTheme.TEXT_DIM);
    }
}
