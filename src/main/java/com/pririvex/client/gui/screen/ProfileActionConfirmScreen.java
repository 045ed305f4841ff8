package com.pririvex.client.gui.screen;

import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcWindow;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.core.model.CrosshairProfile;

import java.util.Arrays;
import java.util.Collections;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Confirmation dialog for a profile action, with optional before/after previews.
 */
public final class ProfileActionConfirmScreen extends CcScreen {
  private static final int PREVIEW = 56;

  private final class_2561 message;
  private final class_2561 detail;
  private final class_2561 confirmLabel;
  private final boolean danger;
  private final Runnable onConfirm;

  private CrosshairProfile leftProfile;
  private class_2561 leftLabel;
  private CrosshairProfile rightProfile;
  private class_2561 rightLabel;

  private CcWindow window;

  /**
   * @param parent what Cancel returns to
   * @param title window title
   * @param message what is about to happen
   * @param detail secondary line under the message
   * @param confirmLabel label on the confirm button
   * @param danger whether the confirm button is the danger style
   * @param onConfirm what Confirm does (runs before the screen returns to {@link #parent})
   */
  public ProfileActionConfirmScreen(class_437 parent, class_2561 title, class_2561 message,
      class_2561 detail, class_2561 confirmLabel, boolean danger, Runnable onConfirm) {
    super(parent, title);
    this.message = message;
    this.detail = detail;
    this.confirmLabel = confirmLabel;
    this.danger = danger;
    this.onConfirm = onConfirm;
  }

  /**
   * Optional before/after previews; either side may be null.
   *
   * @param left before (or the single item)
   * @param leftText caption over {@code left}
   * @param right after
   * @param rightText caption over {@code right}
   * @return this
   */
  public ProfileActionConfirmScreen previews(
      CrosshairProfile left, class_2561 leftText, CrosshairProfile right, class_2561 rightText) {
    this.leftProfile = left;
    this.leftLabel = leftText;
    this.rightProfile = right;
    this.rightLabel = rightText;
    return this;
  }

  private boolean hasPreviews() {
    return leftProfile != null || rightProfile != null;
  }

  @Override
  protected void method_25426() {
    // Height is fixed here, so previews() must be called before this method runs or the dialog
    // stays at 210 high.
    window = CcWindow.dialog(field_22789, field_22790, 360, hasPreviews() ? 300 : 210);
    CcButton cancel = new CcButton(0, 0, 0, window.button,
        ProfileScreens.tr("pririvex.full.cancel"),
        () -> back());
    CcButton confirm = new CcButton(0, 0, 0, window.button, confirmLabel, this::confirm)
        .style(danger ? CcButton.Style.DANGER : CcButton.Style.PRIMARY);
    window.footerButtons(Collections.emptyList(), Arrays.asList(cancel, confirm), null, this::method_37063);
    method_25395(cancel);
  }

  private void confirm() {
    if (onConfirm != null) {
      onConfirm.run();
    }
    // onConfirm may already have opened another screen. Going back then would replace that screen
    // with the parent.
    if (ScreenCompat.currentScreen() == this) {
      back();
    }
  }

  @Override
  protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
    window.draw(c, ProfileScreens.tr("pririvex.confirm.title").getString(), null,
        window.x + window.w);
    int x = window.innerX();
    int textW = window.innerW();
    int y = window.bodyY();
    // The title is drawn in warning red for danger actions.
    y = ProfileScreens.drawWrapped(c, field_22785.getString(), x, y, textW,
        danger ? CcTheme.ACCENT_TEXT : CcTheme.TEXT, 2) + 6;
    if (message != null) {
      y = ProfileScreens.drawWrapped(c, message.getString(), x, y, textW, CcTheme.TEXT, 4) + 2;
    }
    if (detail != null) {
      y = ProfileScreens.drawWrapped(c, detail.getString(), x, y, textW, CcTheme.TEXT_DIM, 2);
    }

    if (hasPreviews()) {
      // Previews sit at the bottom of the body, but never closer than 6 pixels below the text
      // above them.
      int py = Math.max(y + 6,
          window.bodyBottom() - PREVIEW - c.lineHeight() - 4);
      int mid = window.x + window.w / 2;
      if (leftProfile != null) {
        // Both thumbnails keep 16 pixels from the centre line, leaving 32 pixels for the arrow.
        drawPreview(c, mid - 16 - PREVIEW, py, leftProfile, leftLabel);
      }
      if (rightProfile != null) {
        drawPreview(c, mid + 16, py, rightProfile, rightLabel);
      }
      // The arrow between previews only makes sense when both sides are shown.
      if (leftProfile != null && rightProfile != null) {
        // Vertically centred on the thumbnails: one label line, 4 pixels, then half of PREVIEW.
        c.tri(mid, py + c.lineHeight() + 4 + PREVIEW / 2.0f, 8.0f, 90.0f, 0xFFAAB3BC);
      }
    }
  }

  private static void drawPreview(CrosshairCanvas c, int x, int y, CrosshairProfile profile,
      class_2561 label) {
    if (label != null) {
      // The label may run 20 pixels wider than the thumbnail below it.
      CcTheme.heading(c, label.getString(), x, y, PREVIEW + 20);
    }
    // A thumbnail without a label still starts one line lower, so both sides stay level.
    int ty = y + c.lineHeight() + 4;
    CcPreview.paintThumbnail(c, x, ty, PREVIEW, PREVIEW, profile.base(), profile.spread(), CcPreview.Backdrop.DARK);
    c.outline(x, ty, PREVIEW, PREVIEW, 1.0f, CcTheme.FRAME);
  }

  @Override
  public boolean method_25421() {
    // Pause only when the parent would.
    return parent == null || parent.method_25421();
  }
}
