package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.core.util.Argb;

import java.util.function.IntSupplier;

import net.minecraft.class_2561;

/** A color tile: the label, the hex value and a swatch. Pressing it runs its action. */
public class CcColorField extends CcWidget {

	private static final int SWATCH_W = 22;

	private final class_2561 label;
	private final IntSupplier argb;
	private final Runnable action;

	public CcColorField(int width, int height, class_2561 label, IntSupplier argb, Runnable onPress) {
		super(0, 0, width, height, label);
		this.label = label;
		this.argb = argb;
		this.action = onPress;
	}

	private void press() {
		CcUi.clickSound(this);
		if (action != null) {
			action.run();
		}
	}

	@Override
	protected boolean onPress(double mx, double my, int button) {
		if (button != 0) {
			return false;
		}
		// Acts on the press itself, not on release as CcButton does.
		press();
		return true;
	}

	@Override
	protected boolean onKey(int key, int scancode, int modifiers) {
		if (CcUi.isActivateKey(key)) {
			press();
			return true;
		}
		return false;
	}

	@Override
	protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
		int x = getX();
		int y = getY();
		int w = method_25368();
		int h = method_25364();
		boolean on = field_22763;
		if (on && CcTheme.inside(mouseX, mouseY, x, y, w, h)) {
			c.rect(x, y, w, h, CcTheme.ROW_HOVER);
		}
		if (on && method_25370()) {
			CcTheme.focusRing(c, x, y, w, h);
		}
		int value = argb.getAsInt();

		// The label takes whatever the value and swatch leave of the face.
		int sx = x + w - SWATCH_W - 3;
		int sy = y + 2;
		int sh = h - 4;
		String hex = "#" + Argb.toHex(value);
		int hexW = c.textWidth(hex);
		// The label gets the space left of the hex text less 12 px: with w = 150 and a 42 px hex,
		// sx is x + 125 and labelMax is 71.
		int labelMax = sx - hexW - x - 12;
		c.text(
				CcTheme.fit(c, CcUi.str(label), labelMax),
				x + 3, CcTheme.textTop(c, y, h),
				on ? CcTheme.TEXT : CcTheme.TEXT_DISABLED,
				false);
		// The hex value ends 4 px before the swatch.
		c.text(hex, sx - hexW - 4, CcTheme.textTop(c, y, h), on ? CcTheme.TEXT_DIM : CcTheme.TEXT_DISABLED, false);

		// A checkerboard shows through translucent colors.
		CcTheme.checkerboard(c, sx, sy, SWATCH_W, sh, 3);
		// The swatch and its border go on a layer above the checkerboard.
		c.nextLayer();
		// A disabled swatch is drawn through CcTheme.fade with 0.4 rather than at its plain value.
		c.rect(sx, sy, SWATCH_W, sh, on ? value : CcTheme.fade(value, 0.4f));
		c.outline(sx, sy, SWATCH_W, sh, 1f, CcTheme.BORDER);
	}
}
