/*
 * Runs a step-by-step guided tour over a screen: it dims everything except one padded target
 * rectangle and shows a callout beside it with Skip, Back and Next/Done buttons. A caller must
 * call begin() first, then step() once per target, then end(). begin() adds a full-screen Input
 * shield before the ordinary widgets, and end() adds the Painter overlay after them. Painter
 * records the button rectangles each frame, and Input hit-tests clicks against those rectangles.
 * All progress lives in a State object, so rebuilding the tour on resize resumes at the same step.
 */
package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_339;

/** A small in-window coach: highlights widgets one step at a time and explains each one in a callout. */
public final class CcTour {
    private static final int PAD = 4;
    private static final int CALLOUT_GAP = 12;
    private static final int CALLOUT_PAD = 9;
    private static final int MIN_SIDE_W = 150;
    /**
     * Duration of the dimming fade-in after start() (0.22 s); MOVE_NS is the duration of the
     * highlight's glide between steps.
     */
    private static final long FADE_NS = 220_000_000L;
    private static final long MOVE_NS = 260_000_000L;

    /**
     * Persists whether the tour with a given id has been shown, which end() checks before
     * auto-starting.
     */
    public interface Memory {
        boolean seen(String id);
        void markSeen(String id);
    }

    /** Screen-scoped tour state. Keep this object across resize/re-init so an active tour resumes. */
    public static final class State {
        private final String id;
        private final Memory memory;
        /**
         * -1 means no tour is running; otherwise it is an index into the owning tour's steps.
         */
        private int step = -1;
        private long startedAt;
        private long movedAt;
        /**
         * Highlight rectangle at the moment of the last step change, the origin of the glide; null
         * when no glide is in progress.
         */
        private int[] from;

        public State(String id, Memory memory) {
            this.id = id;
            this.memory = memory;
        }

        public boolean active() {
            return step >= 0;
        }
    }

    private static final class Step {
        final int[] rect;
        final class_2561 title;
        final class_2561 body;
        final Runnable onEnter;

        Step(int[] rect, class_2561 title, class_2561 body, Runnable onEnter) {
            this.rect = rect;
            this.title = title;
            this.body = body;
            this.onEnter = onEnter;
        }
    }

    private final State state;
    private final int screenW;
    private final int screenH;
    private final List<Step> steps = new ArrayList<>();
    private final Input input;
    private final Painter painter;
    /**
     * Button rectangles recorded by the latest callout paint and read by Input.onPress; a null
     * rectangle means that button is hidden.
     */
    private int[] skipRect;
    private int[] backRect;
    private int[] nextRect;

    private CcTour(State state, int screenW, int screenH) {
        this.state = state;
        this.screenW = screenW;
        this.screenH = screenH;
        this.input = new Input();
        this.painter = new Painter();
    }

    /** Add the transparent click shield before ordinary widgets so active targets are never clickable. */
    public static CcTour begin(State state, int screenW, int screenH, Consumer<class_339> add) {
        CcTour tour = new CcTour(state, screenW, screenH);
        // The shield is added here so it sits beneath the later widgets in the add order.
        add.accept(tour.input);
        return tour;
    }

    public CcTour step(int x, int y, int w, int h, class_2561 title, class_2561 body) {
        return step(x, y, w, h, title, body, null);
    }

    /** {@code onEnter} runs whenever this step becomes the current one. */
    public CcTour step(int x, int y, int w, int h, class_2561 title, class_2561 body, Runnable onEnter) {
        steps.add(new Step(new int[]{x, y, w, h}, title, body, onEnter));
        return this;
    }

    /** Add the tour overlay last and auto-start only the first time, never under automated tests. */
    public void end(Consumer<class_339> add) {
        add.accept(painter);
        if (state.active()) {
            // When the rebuilt screen registers fewer steps than before, this clamps the resumed
            // index to the last available step.
            state.step = Math.min(state.step, steps.size() - 1);
            enter();
        } else if (!state.memory.seen(state.id) && !automatedTest()) {
            start();
        }
        // Aligns the shield's enabled flags with the state decided above.
        sync();
    }

    public void start() {
        if (steps.isEmpty()) return;
        // The tour is marked as seen when it starts rather than when it finishes, so a tour that
        // is skipped or closed is not auto-started again.
        state.memory.markSeen(state.id);
        state.step = 0;
        state.startedAt = System.nanoTime();
        state.from = null;
        enter();
        sync();
    }

    public boolean active() {
        return state.active();
    }

    public static CcButton guideButton(int right, int headerY, int headerH, int h, Runnable onPress) {
        class_2561 label = TextCompat.translatable("pririvex.tour.button");
        class_327 font = ScreenCompat.font();
        // The button is as wide as the uppercased label plus 16 px, or 56 px when no font is
        // available; it is right-aligned to `right` and centred vertically in the header.
        int w = (font == null ? 40 : font.method_1727(CcTheme.upper(CcUi.str(label)))) + 16;
        return new CcButton(right - w, headerY + (headerH - h) / 2, w, h, label, onPress)
                .style(CcButton.Style.GHOST)
                .uppercase(true);
    }

    private static boolean automatedTest() {
        return System.getProperty("fabric.client.gametest") != null;
    }

    private void go(int next) {
        // Negative indices are ignored. An index at or beyond the step count ends the tour, which
        // is how Done and Skip close it.
        if (next < 0) return;
        // Snapshots the rectangle currently on screen, possibly partway through a glide, so the
        // next glide starts from where the highlight visibly is.
        state.from = displayed();
        state.movedAt = System.nanoTime();
        if (next >= steps.size()) {
            state.step = -1;
        } else {
            state.step = next;
            enter();
        }
        sync();
    }

    private void enter() {
        Step s = steps.get(state.step);
        if (s.onEnter != null) s.onEnter.run();
    }

    private void sync() {
        boolean on = state.active();
        // Both shield flags follow the tour state, so the shield blocks input only while a tour is
        // running.
        input.field_22764 = on;
        input.field_22763 = on;
    }

    private int[] displayed() {
        if (!state.active()) return state.from;
        int[] r = steps.get(state.step).rect;
        // Pads the target by PAD on every side: {10,20,30,40} becomes {6,16,38,48}.
        int[] to = {r[0] - PAD, r[1] - PAD, r[2] + PAD * 2, r[3] + PAD * 2};
        if (state.from == null) return to;
        float t = ease((System.nanoTime() - state.movedAt) / (float) MOVE_NS);
        if (t >= 1f) {
            state.from = null;
            return to;
        }
        int[] out = new int[4];
        // Linear interpolation by the eased fraction; halfway through MOVE_NS, t = 0.875, so x
        // moves from 0 toward 6 and lands at round(5.25) = 5.
        for (int i = 0; i < 4; i++) out[i] = Math.round(state.from[i] + (to[i] - state.from[i]) * t);
        return out;
    }

    /**
     * Cubic ease-out, 1 - (1 - t)^3, clamped to [0, 1]; for example, 0.5 maps to 0.875.
     */
    private static float ease(float t) {
        if (t <= 0f) return 0f;
        if (t >= 1f) return 1f;
        float u = 1f - t;
        return 1f - u * u * u;
    }

    private static List<String> wrap(CrosshairCanvas c, String text, int maxW) {
        List<String> lines = new ArrayList<>();
        // The -1 limit keeps trailing empty paragraphs, so a blank line in the text stays a blank
        // line in the callout.
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String tried = line.length() == 0 ? word : line + " " + word;
                // Greedy wrap: a word moves to a new line only when the current line is not empty,
                // so a single long word always occupies a line of its own.
                if (line.length() > 0 && c.textWidth(tried) > maxW) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(tried);
                }
            }
            // Only the final line of each paragraph passes through CcTheme.fit.
            lines.add(CcTheme.fit(c, line.toString(), maxW));
        }
        return lines;
    }

    private final class Painter extends CcWidget {
        Painter() {
            super(0, 0, screenW, screenH);
            // The overlay is kept non-interactive, and its hover test below always returns false,
            // so pointer events fall through to the widgets beneath.
            this.field_22763 = false;
        }

        @Override
        public boolean method_25405(double mx, double my) {
            return false;
        }

        @Override
        protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
            c.nextLayer();
            // Re-syncing every frame keeps the shield consistent even when the state was changed
            // without a call to go().
            sync();
            if (!state.active()) {
                // Clearing the rectangles means a stale button cannot match a click after the tour
                // ends.
                nextRect = backRect = skipRect = null;
                return;
            }
            float fade = ease((System.nanoTime() - state.startedAt) / (float) FADE_NS);
            int[] r = displayed();
            int x = Math.max(0, r[0]);
            int y = Math.max(0, r[1]);
            int right = Math.min(screenW, r[0] + r[2]);
            int bottom = Math.min(screenH, r[1] + r[3]);
            int dim = CcTheme.fade(CcTheme.TOUR_DIM, fade);
            // Four bands (top, bottom, left, right) dim everything outside the clamped highlight
            // and leave its interior undimmed.
            c.rect(0, 0, screenW, y, dim);
            c.rect(0, bottom, screenW, screenH - bottom, dim);
            c.rect(0, y, x, bottom - y, dim);
            c.rect(right, y, screenW - right, bottom - y, dim);
            // A faint one-pixel outer ring is drawn around the accent frame.
            CcTheme.frame(c, x - 1, y - 1, right - x + 2, bottom - y + 2, 0, CcTheme.fade(0x55FF4655, fade));
            CcTheme.frame(c, x, y, right - x, bottom - y, 0, CcTheme.fade(CcTheme.ACCENT, fade));
            drawCallout(c, x, y, right - x, bottom - y, mouseX, mouseY);
        }

        private void drawCallout(CrosshairCanvas c, int rx, int ry, int rw, int rh, int mouseX, int mouseY) {
            Step s = steps.get(state.step);
            int lh = c.lineHeight();
            // Preferred width is 34% of the screen, limited to 180–270 and never wider than
            // screenW - 16; for screenW = 480, 163 rises to 180.
            int preferred = Math.min(screenW - 16, Math.max(180, Math.min(270, screenW * 34 / 100)));
            int spaceRight = screenW - 8 - (rx + rw + CALLOUT_GAP);
            int spaceLeft = rx - CALLOUT_GAP - 8;
            int side;
            // Prefers the right side, then the left side, then whichever side is wider if it has
            // at least MIN_SIDE_W; otherwise (side 0) the callout goes below or above the target.
            if (spaceRight >= preferred) side = 1;
            else if (spaceLeft >= preferred) side = -1;
            else if (Math.max(spaceRight, spaceLeft) >= MIN_SIDE_W) side = spaceRight >= spaceLeft ? 1 : -1;
            else side = 0;
            int pw = side > 0 ? Math.min(preferred, spaceRight) : side < 0 ? Math.min(preferred, spaceLeft) : preferred;
            int textW = pw - CALLOUT_PAD * 2 - 4;
            List<String> body = wrap(c, CcUi.str(s.body), textW);
            int bh = 16;
            // Height is the title line, the body lines at lh + 2 each, and the button row, with
            // padding; with lh = 9 and 3 body lines the height is 92.
            int ph = CALLOUT_PAD + lh + 7 + body.size() * (lh + 2) + CALLOUT_PAD + bh + CALLOUT_PAD;
            int px;
            int py;
            int arrow;
            if (side > 0) {
                px = rx + rw + CALLOUT_GAP;
                // Centres the callout vertically on the target, kept 8 px inside the screen edges.
                py = clamp(ry + rh / 2 - ph / 2, 8, screenH - 8 - ph);
                arrow = 270;
            } else if (side < 0) {
                px = rx - CALLOUT_GAP - pw;
                py = clamp(ry + rh / 2 - ph / 2, 8, screenH - 8 - ph);
                arrow = 90;
            } else if (ry + rh + CALLOUT_GAP + ph <= screenH - 8) {
                px = clamp(rx + rw / 2 - pw / 2, 8, screenW - 8 - pw);
                py = ry + rh + CALLOUT_GAP;
                arrow = 0;
            } else if (ry - CALLOUT_GAP - ph >= 8) {
                px = clamp(rx + rw / 2 - pw / 2, 8, screenW - 8 - pw);
                py = ry - CALLOUT_GAP - ph;
                arrow = 180;
            } else {
                // When there is no room above or below, the callout overlaps the target's lower
                // part, and arrow -1 means no pointer is drawn.
                px = clamp(rx + rw / 2 - pw / 2, 8, screenW - 8 - pw);
                py = clamp(ry + rh - ph - 8, 8, screenH - 8 - ph);
                arrow = -1;
            }
            CcTheme.floatingPanel(c, px, py, pw, ph);
            c.rect(px + 1, py + 1, 3, ph - 2, CcTheme.ACCENT);
            // The pointer sits on the edge facing the target, aligned with the target's centre but
            // kept 8 px inside the panel's ends.
            if (arrow == 270) c.tri(px - 3, clamp(ry + rh / 2, py + 8, py + ph - 8), 6, 270, CcTheme.FRAME);
            else if (arrow == 90) c.tri(px + pw + 3, clamp(ry + rh / 2, py + 8, py + ph - 8), 6, 90, CcTheme.FRAME);
            else if (arrow == 0) c.tri(clamp(rx + rw / 2, px + 8, px + pw - 8), py - 3, 6, 0, CcTheme.FRAME);
            else if (arrow == 180) c.tri(clamp(rx + rw / 2, px + 8, px + pw - 8), py + ph + 3, 6, 180, CcTheme.FRAME);

            int tx = px + CALLOUT_PAD + 4;
            int ty = py + CALLOUT_PAD;
            String count = (state.step + 1) + " / " + steps.size();
            int countW = c.textWidth(count);
            // The title is clipped so that it cannot run into the right-aligned "n / total"
            // counter.
            c.text(CcTheme.fit(c, CcTheme.upper(CcUi.str(s.title)), textW - countW - 8), tx, ty, CcTheme.TEXT, false);
            c.text(count, tx + textW - countW, ty, CcTheme.TEXT_DIM, false);
            ty += lh + 7;
            for (String line : body) {
                c.text(line, tx, ty, CcTheme.TEXT_DIM, false);
                ty += lh + 2;
            }

            int by = py + ph - CALLOUT_PAD - bh;
            boolean last = state.step == steps.size() - 1;
            String skip = CcTheme.upper(CcUi.str(TextCompat.translatable("pririvex.tour.skip")));
            String back = CcTheme.upper(CcUi.str(TextCompat.translatable("pririvex.tour.back")));
            String next = CcTheme.upper(CcUi.str(TextCompat.translatable(last ? "pririvex.tour.done" : "pririvex.tour.next")));
            int nextW = c.textWidth(next) + 16;
            int backW = c.textWidth(back) + 16;
            int skipW = c.textWidth(skip) + 16;
            int right = px + pw - CALLOUT_PAD;
            // Next is right-aligned, Back sits 4 px to its left only after the first step, and
            // Skip sits at the text's left edge except on the last step, where Next reads Done.
            nextRect = new int[]{right - nextW, by, nextW, bh};
            backRect = state.step > 0 ? new int[]{right - nextW - 4 - backW, by, backW, bh} : null;
            skipRect = last ? null : new int[]{tx, by, skipW, bh};
            button(c, nextRect, next, CcButton.Style.PRIMARY, mouseX, mouseY);
            button(c, backRect, back, CcButton.Style.NORMAL, mouseX, mouseY);
            button(c, skipRect, skip, CcButton.Style.GHOST, mouseX, mouseY);
        }

        private void button(CrosshairCanvas c, int[] r, String label, CcButton.Style style, int mouseX, int mouseY) {
            if (r != null) CcButton.paint(c, r[0], r[1], r[2], r[3], label, style, true, hit(r, mouseX, mouseY));
        }
    }

    private static int clamp(int v, int lo, int hi) {
        // When hi < lo, lo wins; for example, clamp(5, 8, 3) is 8, so an oversized callout pins to
        // the top-left margin.
        return Math.max(lo, Math.min(Math.max(lo, hi), v));
    }

    private static boolean hit(int[] r, double mx, double my) {
        return r != null && CcTheme.inside(mx, my, r[0], r[1], r[2], r[3]);
    }

    private final class Input extends CcWidget {
        Input() {
            super(0, 0, screenW, screenH, TextCompat.translatable("pririvex.tour.button"));
        }

        @Override
        public boolean method_25405(double mx, double my) {
            // The shield claims the pointer everywhere while the tour runs, so widgets under it
            // get no hover or clicks.
            return state.active();
        }

        @Override
        protected boolean onPress(double mx, double my, int button) {
            // Only the left button triggers navigation. Every click still returns true, so a click
            // outside the buttons is swallowed rather than passed on.
            if (button == 0 && state.active()) {
                if (hit(nextRect, mx, my)) {
                    CcUi.clickSound(this);
                    go(state.step + 1);
                } else if (hit(backRect, mx, my)) {
                    CcUi.clickSound(this);
                    go(state.step - 1);
                } else if (hit(skipRect, mx, my)) {
                    CcUi.clickSound(this);
                    go(steps.size());
                }
            }
            return true;
        }

        @Override
        protected boolean onScroll(double mx, double my, double amount) {
            // Scrolling is consumed so that content under the tour cannot scroll.
            return true;
        }

        @Override
        protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
            // The owning painter draws the entire tour layer.
        }
    }
}
