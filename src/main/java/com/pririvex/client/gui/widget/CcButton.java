/*
 * A themed push button widget. A left mouse press arms it, and a release inside its bounds fires
 * it; an activate key fires it at once. Both paths go through press(), which plays the click sound
 * and runs the action. Drawing builds the face and border colors from the style and the enabled,
 * hover, down and selected states, then adds the bevel, icon and label. The static paint method
 * reuses the same face and label color logic with no widget state behind it.
 */
package com.pririvex.client.gui.widget;

import com.pririvex.client.gui.CcWidget;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;

import net.minecraft.class_2561;

/** A themed push button. */
public class CcButton extends CcWidget {

	/**
	 * GHOST and DANGER_OUTLINE count as outlined styles: paintFace gives them no bevel, and face
	 * returns 0 for them at rest.
	 */
	public enum Style {
		NORMAL,
		PRIMARY,
		DANGER,
		GHOST,
		DANGER_OUTLINE
	}

	@FunctionalInterface
	public interface Icon {
		void paint(CrosshairCanvas c, int x, int y, int size);
	}

	private Runnable action;
	private Style style = Style.NORMAL;
	/**
	 * Set by a left press and cleared on every release and when the button is disabled; draw
	 * treats it as sunken only while the pointer is also over the button.
	 */
	private boolean pressed;
	private boolean selected;
	private Icon icon;
	private boolean uppercase;
	private boolean selectionOutline;
	private boolean iconOnly;
	private class_2561 compactLabel;

	public CcButton(int x, int y, int width, int height, class_2561 label, Runnable onPress) {
		super(x, y, width, height, label);
		this.action = onPress;
	}

	public CcButton style(Style newStyle) {
		// Null falls back to NORMAL, so the later style checks and the switch never get a null
		// style.
		this.style = newStyle == null ? Style.NORMAL : newStyle;
		return this;
	}

	public Style style() {
		return style;
	}

	public CcButton icon(Icon value) {
		this.icon = value;
		return this;
	}

	public CcButton iconOnly(boolean value) {
		this.iconOnly = value;
		return this;
	}

	public boolean isIconOnly() {
		return iconOnly;
	}

	/** A label that is drawn only when the normal one is wider than the button. */
	public CcButton compactLabel(class_2561 value) {
		this.compactLabel = value;
		return this;
	}

	public CcButton selectionOutline(boolean value) {
		this.selectionOutline = value;
		return this;
	}

	public CcButton uppercase(boolean value) {
		this.uppercase = value;
		return this;
	}

	public void setOnPress(Runnable action) {
		this.action = action;
	}

	public void setLabel(class_2561 label) {
		// A null label is stored as empty text.
		method_25355(label == null ? TextCompat.empty() : label);
	}

	public void setSelected(boolean value) {
		this.selected = value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setEnabled(boolean enabled) {
		field_22763 = enabled;
		if (!enabled) {
			// Dropping the armed state here means a release after the button is enabled again
			// cannot fire from an old press.
			pressed = false;
		}
	}

	public void press() {
		// Nothing happens unless both inherited flags field_22763 and field_22764 are true; this
		// check covers the mouse and key paths alike.
		if (field_22763 && field_22764) {
			CcUi.clickSound(this);
			if (action != null) {
				action.run();
			}
		}
	}

	@Override
	protected boolean onPress(double mx, double my, int button) {
		// Only the left button arms the button; other buttons return false.
		if (button != 0) {
			return false;
		}
		pressed = true;
		return true;
	}

	@Override
	protected boolean onRelease(double mx, double my, int button) {
		// Releasing outside the bounds cancels the press. The release is still consumed either
		// way.
		boolean fire = pressed && CcTheme.inside(mx, my, getX(), getY(), method_25368(), method_25364());
		pressed = false;
		if (fire) {
			press();
		}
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
		boolean hover = field_22763 && CcTheme.inside(mouseX, mouseY, x, y, w, h);
		// Dragging off the button while holding it makes it look raised again.
		boolean down = pressed && hover;

		paintFace(c, x, y, w, h, style, field_22763, hover, down, selected, selectionOutline);

		if (method_25370() && field_22763) {
			CcTheme.focusRing(c, x, y, w, h);
		}

		int textColor = labelColor(style, field_22763, hover);
		int ty = CcTheme.textTop(c, y, h) + (down ? 1 : 0);

		String label = CcUi.str(method_25369());
		if (uppercase) {
			label = CcTheme.upper(label);
		}
		int textX = x;
		int textW = w;
		if (icon != null) {
			// The icon is square and fits within w - 6 and h - 8, at least 1. For a 20 by 20
			// button, size = min(14, 12) = 12. An icon-only button centers it at x + 4; otherwise
			// it sits at x + 5 and the text starts at x + 19.
			int size = Math.max(1, Math.min(w - 6, h - 8));
			int iconX = iconOnly ? x + (w - size) / 2 : x + 5;
			icon.paint(c, iconX, y + (h - size) / 2, size);
			textX = iconX + size + 2;
			textW = x + w - textX;
		}
		if (!iconOnly) {
			// The compact label is used once the full label is wider than the text area less 8;
			// with textW 60, a 55 pixel label (55 > 52) switches over.
			if (compactLabel != null && c.textWidth(label) > textW - 8) {
				label = CcUi.str(compactLabel);
				if (uppercase) {
					label = CcTheme.upper(label);
				}
			}
			CcTheme.textCentered(c, label, textX, ty, textW, textColor);
		}
	}

	/** Draws a button face with a centered label, without a widget behind it. */
	public static void paint(CrosshairCanvas c, int x, int y, int w, int h, String label, Style style, boolean enabled, boolean hover) {
		// Hover counts only when the button is enabled, and the face is never drawn pressed or
		// selected.
		paintFace(c, x, y, w, h, style, enabled, enabled && hover, false, false, false);
		CcTheme.textCentered(c, label, x, CcTheme.textTop(c, y, h), w, labelColor(style, enabled, enabled && hover));
	}

	private static void paintFace(CrosshairCanvas c, int x, int y, int w, int h, Style style,
			boolean active, boolean hover, boolean down, boolean selected, boolean selectionOutline) {
		boolean outlined = style == Style.GHOST || style == Style.DANGER_OUTLINE;
		// Priority order: disabled, then selected, then the danger outline, then hover.
		int border = !active ? CcTheme.BUTTON_DISABLED
				: selected ? (selectionOutline ? CcTheme.SELECT_OUTLINE : CcTheme.ACCENT)
				: style == Style.DANGER_OUTLINE ? (hover ? CcTheme.ACCENT : CcTheme.ACCENT_PRESSED)
				: hover ? CcTheme.SELECT_OUTLINE : CcTheme.BORDER;
		CcTheme.frame(c, x, y, w, h, face(style, active, selected, hover, down), border);

		// One line of bevel at the top and bottom.
		if (active && h >= 14 && !outlined) {
			// The top bevel turns dark while pressed, so the face reads as sunken.
			c.rect(x + 2, y + 1, Math.max(1, w - 4), 1.0f, down ? CcTheme.BEVEL_DARK : CcTheme.BEVEL_LIGHT);
			c.rect(x + 2, y + h - 2, Math.max(1, w - 4), 1.0f, CcTheme.BEVEL_DARK);
		}
		if (selected && !selectionOutline) {
			// Selection underline.
			c.rect(x + 1, y + h - 2, w - 2, 2.0f, CcTheme.ACCENT);
		}
	}

	private static int labelColor(Style style, boolean active, boolean hover) {
		if (!active) {
			return CcTheme.TEXT_DISABLED;
		}
		return style == Style.DANGER_OUTLINE && !hover ? CcTheme.ACCENT_TEXT : CcTheme.TEXT;
	}

	private static int face(Style style, boolean active, boolean selected, boolean hover, boolean down) {
		if (!active) {
			return CcTheme.BUTTON_DISABLED;
		}
		// Selection recolors only NORMAL and GHOST faces; the other styles keep their own colors.
		if (selected && (style == Style.NORMAL || style == Style.GHOST)) {
			return down ? CcTheme.ACCENT_PRESSED : hover ? 0xFF8E1F2A : CcTheme.ACCENT_SURFACE;
		}
		return switch (style) {
			case PRIMARY -> down ? CcTheme.ACCENT_PRESSED : hover ? CcTheme.ACCENT_HOVER : CcTheme.ACCENT;
			case DANGER -> down ? CcTheme.ACCENT_PRESSED : hover ? CcTheme.DANGER_HOVER : CcTheme.DANGER;
			case GHOST -> down ? CcTheme.BUTTON_PRESSED : hover ? CcTheme.ROW_HOVER : 0;
			case DANGER_OUTLINE -> down ? CcTheme.ACCENT_PRESSED : hover ? CcTheme.DANGER : 0;
			default -> down ? CcTheme.BUTTON_PRESSED : hover ? CcTheme.BUTTON_HOVER : CcTheme.BUTTON;
		};
	}
}
