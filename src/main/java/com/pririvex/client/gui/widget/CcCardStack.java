package com.pririvex.client.gui.widget;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.WidgetCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_339;

/**
 * A scrolling stack of section cards, laid out in one or two columns.
 *
 * <p>The stack has no widgets of its own: it decides where rows land and which are shown, and the screen keeps owning the widgets.
 */
public final class CcCardStack {

	/** Padding of a body row inside its card. */
	public static final int CARD_PAD = 8;
	/** Space between stacked cards. */
	public static final int CARD_GAP = 6;
	/** Inset of the cards from the stack's own edge. */
	public static final int CARD_INSET = 4;
	private static final int CARD_EDGE = 6;
	/** Minimum content width at which sections are laid out in two columns. */
	public static final int TWO_COLUMN_MIN_W = 440;
	/** Faint rule between the body rows of a card. */
	private static final int ROW_RULE = 0x12FFFFFF;
	/** Height of each overflow fade. */
	private static final int FADE_H = 12;

	private final Consumer<class_339> register;
	private final double[] scroll;
	private final int[] pageHeight;
	// Viewport bounds in the host screen's coordinates.
	private final int x;
	private final int y;
	private final int w;
	private final int h;
	private final int rowGap;
	private final boolean twoColumns;
	private final int contentW;

	private record Placed(class_339 widget, CcTextField field, int page, int relX, int relY, int h) {}
	private record Section(int page, int column, int top, int bottom) {}

	private final List<Placed> placed = new ArrayList<>();
	private final List<Section> sections = new ArrayList<>();
	private int buildPage;
	private int formY;
	private int sectionStart = -1;
	private int sectionFirst;
	private final int[] columnY = new int[2];
	private int page;
	private boolean hidden;

	public CcCardStack(int x, int y, int width, int height, int rowGap, double[] pageScroll, Consumer<class_339> register) {
		this.x = x;
		this.y = y;
		this.w = width;
		this.h = height;
		this.rowGap = rowGap;
		this.scroll = pageScroll;
		// One height per scroll slot, so every page index must be below pageScroll.length; scroll
		// positions are written into the caller's array.
		this.pageHeight = new int[pageScroll.length];
		this.register = register;
		// With width 500, fullW is 500 - 8 - 6 - 3 - 16 = 467, which reaches 440, so two columns
		// of (467 - 6 - 16) / 2 = 222 each.
		int fullW = width - CARD_PAD - CARD_GAP - 3 - 16;
		this.twoColumns = fullW >= TWO_COLUMN_MIN_W;
		this.contentW = twoColumns ? (fullW - CARD_GAP - 2 * CARD_PAD) / 2 : fullW;
	}

	/** Width each child is built at: the full card, or one column of it when the page breaks two ways. */
	public int contentWidth() {
		return contentW;
	}

	public void beginPage(int index) {
		this.buildPage = index;
		this.formY = 0;
		this.sectionStart = -1;
		columnY[0] = 0;
		columnY[1] = 0;
	}

	/** Records the page height, taken from whichever column runs further down. */
	public void endPage() {
		closeSection();
		// The open section is closed first; the trailing card gap is dropped, and an empty page
		// gives 0.
		pageHeight[buildPage] = Math.max(0, Math.max(columnY[0], columnY[1]) - CARD_GAP);
	}

	/** Lays out a section header, and every registered child until the next header or {@code endPage}, beneath it. */
	public void section(class_339 heading, int height) {
		closeSection();
		sectionStart = formY;
		sectionFirst = placed.size();
		// A heading always starts at relX 0 and always advances.
		place(heading, 0, height, true);
	}

	/**
	 * Registers a form row. Advancing moves the next row below this one; placing without advancing puts the next row on the same line.
	 */
	public <T extends class_339> T place(T widget, int relX, int height, boolean advance) {
		register.accept(widget);
		// Rows are recorded in single-column positions; closeSection later shifts them into their
		// column.
		placed.add(new Placed(widget, null, buildPage, relX, formY, height));
		if (advance) {
			formY += height + rowGap;
		}
		return widget;
	}

	public CcTextField place(CcTextField field, int relX, int height, boolean advance) {
		register.accept(field.widget());
		placed.add(new Placed(field.widget(), field, buildPage, relX, formY, height));
		if (advance) {
			formY += height + rowGap;
		}
		return field;
	}

	// Moves a section's rows onto whichever column is shorter, and retires the section so it is not moved again.
	private void closeSection() {
		if (sectionStart < 0) {
			return;
		}
		// The card reaches one gap above the heading and, below the last row, replaces its row gap
		// with a card gap.
		int top = sectionStart - CARD_GAP;
		int bottom = formY - rowGap + CARD_GAP;
		// Ties go to column 0, as does everything in single-column mode.
		int column = twoColumns && columnY[1] < columnY[0] ? 1 : 0;
		// One card width plus the gap: with contentW 222, column 1 starts 222 + 16 + 6 = 244 to
		// the right.
		int dx = column * (contentW + 2 * CARD_PAD + CARD_GAP);
		int dy = columnY[column] - top;
		for (int i = sectionFirst; i < placed.size(); i++) {
			Placed p = placed.get(i);
			placed.set(i, new Placed(p.widget(), p.field(), p.page(), p.relX() + dx, p.relY() + dy, p.h()));
		}
		sections.add(new Section(buildPage, column, top + dy, bottom + dy));
		columnY[column] = bottom + dy + CARD_GAP;
		sectionStart = -1;
	}

	public double maxScroll(int index) {
		// Valid only after endPage; it allows CARD_PAD below the content and is 0 when the page
		// fits.
		return Math.max(0, pageHeight[index] + CARD_PAD - h);
	}

	public boolean wheel(double deltaY, double step) {
		// Returns false when there is nothing to do, so the caller can pass the wheel on; positive
		// deltaY scrolls up.
		if (hidden || deltaY == 0 || maxScroll(page) <= 0) {
			return false;
		}
		scrollTo(scroll[page] - deltaY * step);
		return true;
	}

	/** Sets the scroll, clamps, and re-places the children. */
	public void scrollTo(double value) {
		scroll[page] = Math.max(0, Math.min(maxScroll(page), value));
		layout();
	}

	/** A scrollbar over this stack's active page. */
	public CcScrollbar.Model scrollModel() {
		return new CcScrollbar.Model() {
			@Override
			public double scroll() {
				return hidden ? 0 : scroll[page];
			}

			@Override
			public double maxScroll() {
				return hidden ? 0 : CcCardStack.this.maxScroll(page);
			}

			@Override
			public void scrollTo(double value) {
				CcCardStack.this.scrollTo(value);
			}
		};
	}

	/** Selects the page and whether the stack is hidden, and re-places the children. */
	public void show(int index, boolean hide) {
		this.page = index;
		this.hidden = hide;
		layout();
	}

	private void layout() {
		// Clamped again because show() reaches layout without going through scrollTo.
		scroll[page] = Math.max(0, Math.min(maxScroll(page), scroll[page]));
		int offset = (int) Math.round(scroll[page]);
		// A control is shown only when its whole vertical span sits inside the panel.
		int top = y + 2;
		int bottom = y + h - 2;
		for (int i = 0; i < placed.size(); i++) {
			Placed p = placed.get(i);
			boolean on = !hidden && p.page == page;
			if (on) {
				int px = x + CARD_INSET + CARD_PAD + p.relX;
				int py = y + CARD_INSET + p.relY - offset;
				if (p.field() != null) {
					p.field().setPosition(px, py);
				} else {
					// A slider whose row moves vertically loses its open text entry.
					if (WidgetCompat.y(p.widget) != py && p.widget instanceof CcSlider slider) {
						slider.closeTextEntry();
					}
					WidgetCompat.setX(p.widget, px);
					WidgetCompat.setY(p.widget, py);
				}
				// Positions are updated before this test, so rows cut off by the panel edge still
				// track the scroll.
				on = py >= top && py + p.h <= bottom;
			}
			setShown(p, on);
		}
	}

	private static void setShown(Placed p, boolean on) {
		if (p.field() != null) {
			p.field().setVisible(on);
			return;
		}
		// Hiding closes a slider's text entry; showing never reopens it.
		if (!on && p.widget instanceof CcSlider slider) {
			slider.closeTextEntry();
		}
		p.widget.field_22764 = on;
	}

	private static boolean shown(Placed p) {
		return p.field() != null ? p.field().isVisible() : p.widget.field_22764;
	}

	/**
	 * The stack's surface, every section card with its row rules, the text field frames, and the overflow fades.
	 */
	public void draw(CrosshairCanvas c, int mouseX, int mouseY) {
		CcTheme.frame(c, x, y, w, h, CcTheme.WINDOW_HEADER, CcTheme.BORDER);
		if (hidden) {
			return;
		}

		int offset = (int) Math.round(scroll[page]);
		// Width of one card: the content plus its padding on both sides.
		int unit = contentW + 2 * CARD_PAD;
		// The scissor is popped in finally, so a failing draw cannot leave it pushed.
		c.pushScissor(x + 1, y + 1, w - 2, h - 2);
		try {
			for (int i = 0; i < sections.size(); i++) {
				Section s = sections.get(i);
				if (s.page() == page) {
					drawCard(c, s, unit, offset);
				}
			}

			for (int i = 0; i < placed.size(); i++) {
				Placed p = placed.get(i);
				if (p.field() != null && p.page() == page) {
					p.field().drawFrame(c, mouseX, mouseY);
				}
			}
			// The fades go on a layer above the cards and field frames.
			c.nextLayer();
			drawFades(c, offset);
		} finally {
			c.popScissor();
		}
	}

	// One card per section, spanning the section's shown rows.
	private void drawCard(CrosshairCanvas c, Section s, int unit, int offset) {
		int colRel = s.column() * (unit + CARD_GAP);
		// These sentinels stay crossed when no row is shown, which the check below relies on.
		int top = Integer.MAX_VALUE;
		int bottom = Integer.MIN_VALUE;
		int firstRow = Integer.MAX_VALUE;
		int lastRowEnd = Integer.MIN_VALUE;
		int shownEnd = Integer.MIN_VALUE;
		for (int k = 0; k < placed.size(); k++) {
			Placed p = placed.get(k);
			if (inSection(p, s, colRel, unit)) {
				// The heading is left out of firstRow, so the first body row gets no rule above
				// it.
				if (!(p.widget() instanceof CcSectionHeading)) {
					firstRow = Math.min(firstRow, p.relY());
				}
				lastRowEnd = Math.max(lastRowEnd, p.relY() + p.h());
				if (shown(p)) {
					int py = y + CARD_INSET + p.relY() - offset;
					top = Math.min(top, py);
					bottom = Math.max(bottom, py + p.h());
					shownEnd = Math.max(shownEnd, p.relY() + p.h());
				}
			}
		}
		if (top > bottom) {
			return; // No row of the section is shown.
		}
		int cardBottom = bottom + CARD_GAP;

		/*
		 * The last card of a column stretches down to the end of the page, or to the panel's bottom when the page fits without scrolling.
		 */
		if (shownEnd == lastRowEnd && lastInColumn(s)) {
			int level = maxScroll(page) <= 0 ? y + h - CARD_INSET : y + CARD_INSET + pageHeight[page] - offset;
			cardBottom = Math.max(cardBottom, Math.min(level, y + h - CARD_INSET));
		}
		int cardX = x + CARD_INSET + colRel;
		int cardTop = top - CARD_GAP;
		CcTheme.frame(c, cardX, cardTop, unit, cardBottom - cardTop, CcTheme.CARD, CcTheme.BORDER);

		// A rule above every shown body row but the first.
		for (int k = 0; k < placed.size(); k++) {
			Placed p = placed.get(k);
			// Only rows at the column's left edge get a rule, so rows sharing a line add no extra
			// rules.
			if (!inSection(p, s, colRel, unit) || !shown(p) || p.relX() != colRel || p.widget() instanceof CcSectionHeading || p.relY() <= firstRow) {
				continue;
			}
			// The rule sits midway in the gap above the row: with rowGap 4 it is 2 px above.
			int ry = y + CARD_INSET + p.relY() - offset - (rowGap + 1) / 2;
			c.rect(cardX + CARD_PAD, ry, unit - 2 * CARD_PAD, 1.0f, ROW_RULE);
		}
	}

	/** Fades and arrows at the edges where rows are scrolled out of view. */
	private void drawFades(CrosshairCanvas c, int offset) {
		// The fades stop 8 px short of the inner right edge.
		int fadeW = w - 2 - 6 - 2;
		int solid = CcTheme.WINDOW_HEADER;
		int clear = solid & 0x00FFFFFF;
		if (offset > 0) {
			c.gradientV(x + 1, y + 1, fadeW, FADE_H, solid, clear);
			c.tri(x + w / 2f, y + 6, 5f, 0f, CcTheme.TEXT_DIM);
		}
		// The half-pixel margin allows for the rounded offset, so no bottom fade shows at the very
		// end.
		if (offset < maxScroll(page) - 0.5) {
			c.gradientV(x + 1, y + h - 1 - FADE_H, fadeW, FADE_H, clear, solid);
			c.tri(x + w / 2f, y + h - 7, 5f, 180f, CcTheme.TEXT_DIM);
		}
	}

	// Whether no later section of the same page sits below this one in its column.
	private boolean lastInColumn(Section s) {
		for (int i = 0; i < sections.size(); i++) {
			Section o = sections.get(i);
			if (o.page() == s.page() && o.column() == s.column() && o.top() > s.top()) {
				return false;
			}
		}
		return true;
	}

	private static boolean inSection(Placed p, Section s, int colRel, int unit) {
		// A row belongs to a section when it is on the same page, starts within [top, bottom) and
		// starts within the card's width.
		return p.page() == s.page() && p.relY() >= s.top() && p.relY() < s.bottom() && p.relX() >= colRel && p.relX() < colRel + unit;
	}

}
