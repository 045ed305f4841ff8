/*
 * Shows the crosshair profile carried by a pending import beside the profile it would displace,
 * lets the player choose a name and a destination, and stores it when Import is pressed. The
 * constructor decodes the code once to get its warnings and to check whether it is a Valorant
 * code. Init builds the widgets and saves their positions in fields that draw reads on every
 * frame. stepTarget moves the target and calls refreshTarget, which updates the stepper label and
 * the right-hand preview. doImport adds the profile, writes an empty slot directly, or asks for
 * confirmation before overwriting an occupied slot; finished then activates the slot, spends the
 * import token and reopens the parent.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcStepper;
import com.pririvex.client.gui.widget.CcTextField;
import com.pririvex.client.gui.widget.CcTextRow;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcWindow;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.codec.CodeReader;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileLimitResult;
import com.pririvex.core.profile.ProfileSlot;
import com.pririvex.core.profile.ProfileStore;
import com.pririvex.core.util.Clamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Previews an imported crosshair code beside the profile it would replace, and writes it
 * only to the target the player chooses.
 */
public final class ImportPreviewScreen extends CcScreen {
  /** Sentinel {@link #target} value meaning "add a new profile". */
  private static final int TARGET_NEW = -1;
  /**
   * Height of one warning row, used both for the reserved minimum space and as the list's row
   * height.
   */
  private static final int WARNING_ROW_H = 13;

  private final PririVex.PendingImport pending;
  /**
   * Decoded once in the constructor and never refreshed, so the warning list and its count stay
   * fixed while the screen is open.
   */
  private final List<CodecResult.Warning> warnings;
  private final boolean valorant;

  /** -1 = new profile, other values are slot indices 0 to 9. */
  private int target = TARGET_NEW;
  /**
   * Survives a rerun of init: onChange writes every edit here, and init puts it back into the new
   * field.
   */
  private String nameDraft;

  private CcWindow window;
  private CcTextField nameField;
  /**
   * Empty until refreshTarget, called at the end of init, sets it; the stepper reads it through a
   * supplier, so each refresh shows up without rebuilding the stepper.
   */
  private class_2561 targetLabel = TextCompat.empty();
  private CcPreview comparePreview;
  /**
   * Null when the body has no room for a single row; draw checks this before painting the warnings
   * heading and frame.
   */
  private CcList warningList;

  /**
   * Shows the copy confirmation in the footer status area.
   */
  private final ProfileScreens.Status status = new ProfileScreens.Status();

  // ---- Layout snapshot for draw() ----

  private int left;
  /**
   * Init writes these layout values and draw reads them, so captions and labels line up with the
   * widgets they belong to.
   */
  private int contentW;
  private int previewW;
  private int previewH;
  private int incomingX;
  private int compareX;
  private int previewY;
  private int rowY;
  private int nameLabelW;
  private int warnTop;

  /**
   * @param parent what Cancel returns to
   * @param pending the import to preview
   */
  public ImportPreviewScreen(class_437 parent, PririVex.PendingImport pending) {
    super(parent, ProfileScreens.tr("pririvex.screen.import"));
    this.pending = pending;
    this.nameDraft = pending.name();
    // Chooses the source tag drawn in the title bar and adds the accent-coloured note at the top
    // of the warnings.
    this.valorant = ValorantCodec.looksLikeValorantCode(pending.code());
    // The code is decoded again only for its warnings; warningsOrEmpty gives an empty list when
    // there are none.
    this.warnings = CodeReader.decodeAny(pending.code()).warningsOrEmpty();
  }

  // ---- Store wiring ----

  private static ProfileStore store() {
    return ProfileScreens.store();
  }

  private CrosshairProfile incoming() {
    return pending.profile();
  }

  // ---- Lifecycle ----

  @Override
  protected void method_25426() {
    window = CcWindow.page(field_22789, field_22790);

    int bh = window.button;
    int gap = window.gap;

    left = window.innerX();
    contentW = window.innerW();
    // Height of the two form rows (name field and target stepper) with one gap between them.
    int formH = bh * 2 + gap;

    // Keep room below the form for the warnings caption and three warning rows.
    int warnMinH = window.caption + WARNING_ROW_H * 3 + 2;
    // Example: bodyH 300, caption 12, button 20, gap 4 gives formH 44 and warnMinH 53, so
    // 300-12-44-53-12 = 179, which is clamped to 160.
    previewH = Clamp.i(window.bodyH() - window.caption - formH - warnMinH - gap * 3, 40, 160);
    previewW = (contentW - gap) / 2;
    incomingX = left;
    // The right preview is aligned to the right edge, so an odd leftover pixel goes into the gap:
    // contentW 301 and gap 4 give previewW 148 and a 5-pixel gap.
    compareX = left + contentW - previewW;
    previewY = window.bodyY() + window.caption;

    CcPreview incomingPreview = new CcPreview(incomingX, previewY, previewW, previewH);
    incomingPreview.setSpec(incoming().base());
    incomingPreview.setSpread(incoming().spread());
    incomingPreview.setInteractive(true);
    method_37063(incomingPreview);

    // Kept in a field because refreshTarget changes its spec whenever the target moves.
    comparePreview = new CcPreview(compareX, previewY, previewW, previewH);
    comparePreview.setInteractive(true);
    method_37063(comparePreview);

    rowY = previewY + previewH + gap * 2;
    // Uses the wider of the two labels, so the name field and the stepper start at the same x.
    nameLabelW = Math.max(
            ProfileScreens.textWidth(ProfileScreens.tr("pririvex.import.name").getString()),
            ProfileScreens.textWidth(ProfileScreens.tr("pririvex.import.target").getString()))
        + 12;

    nameField = CcTextField.flat(
            left + nameLabelW, rowY, contentW - nameLabelW, bh,
            ProfileScreens.tr("pririvex.import.name"))
        .maxLength(24)
        .onChange(s -> nameDraft = s);
    nameField.setValueSilently(nameDraft);
    method_37063(nameField.widget());

    method_37063(new CcStepper(
        left + nameLabelW, rowY + bh + gap, contentW - nameLabelW, bh,
        ProfileScreens.tr("pririvex.import.target"),
        () -> targetLabel.getString(),
        this::stepTarget));

    warnTop = rowY + formH + gap + window.caption;
    int warnH = window.bodyBottom() - warnTop;
    // The list needs room for at least one row plus 2 pixels; otherwise it is left out.
    if (warnH >= WARNING_ROW_H + 2) {
      warningList = new CcList(left, warnTop, contentW, warnH, WARNING_ROW_H)
          .drawBackground(false)
          .highlightRows(false)
          .emptyText(ProfileScreens.tr("pririvex.import.no_warnings"));
      warningList.setRows(warningRows(contentW - 10 - 4));
      method_37063(warningList);
    } else {
      warningList = null;
    }

    CcButton copy = new CcButton(0, 0, 0, bh,
        ProfileScreens.tr("pririvex.code.copy"), this::copyCode);
    CcButton cancel = new CcButton(0, 0, 0, bh,
        ProfileScreens.tr("pririvex.full.cancel"), () -> back());
    CcButton importButton = new CcButton(0, 0, 0, bh,
        ProfileScreens.tr("pririvex.code.import"),
        this::doImport).style(CcButton.Style.PRIMARY);
    window.footerButtons(Collections.singletonList(copy), Arrays.asList(cancel, importButton), null,
        this::method_37063);

    // Must run after comparePreview exists, because refreshTarget sets that preview's spec.
    refreshTarget();
  }

  /**
   * Puts the Valorant note first in accent colour, then each warning with a "- " prefix; with no
   * rows the list shows its empty text instead.
   */
  private List<CcTextRow> warningRows(int textW) {
    List<CcTextRow> rows = new ArrayList<>();
    if (valorant) {
      addWrapped(rows, ProfileScreens.tr("pririvex.code.valorant_note").getString(),
          textW, CcTheme.ACCENT_TEXT);
    }
    for (CodecResult.Warning w : warnings) {
      addWrapped(rows, "- " + ProfileScreens.warningLine(w).getString(), textW, CcTheme.TEXT);
    }
    return rows;
  }

  /** Wraps text into list rows of one colour. */
  private static void addWrapped(List<CcTextRow> rows, String text, int textW, int argb) {
    // Each wrapped line becomes its own row, so a long warning takes up several rows of the list.
    for (String line : ProfileScreens.wrap(ProfileScreens::textWidth, text, textW)) {
      rows.add(new CcTextRow(line, argb));
    }
  }

  // ---- Target ----

  private void stepTarget(int direction) {
    // The new-profile entry plus ten slots.
    int count = 11;
    // Positions 0 to 10 map to targets -1 to 9. From target 9 with +1: (9+1+1)%11 = 0, giving -1.
    // From -1 with -1, Java's remainder gives -1, and (-1+11)%11 = 10 gives 9.
    int position = (target + 1 + direction) % count;
    target = (position + count) % count - 1;
    refreshTarget();
  }

  private void refreshTarget() {
    ProfileStore store = store();
    class_2561 label;
    if (target == TARGET_NEW) {
      label = ProfileScreens.tr(store.isFull()
          ? "pririvex.import.target_new_full"
          : "pririvex.import.target_new");
    } else {
      // A null slot means the chosen index is empty, so the label says the profile will fill it.
      ProfileSlot slot = store.slotAt(target);
      label = slot == null
          ? ProfileScreens.tr("pririvex.import.target_empty", ProfileScreens.slotLabel(target))
          : ProfileScreens.tr("pririvex.import.target_replace",
              ProfileScreens.slotLabel(target), slot.displayName());
    }
    targetLabel = label;
    CrosshairProfile compare = compareProfile();
    comparePreview.setSpec(compare.base());
    comparePreview.setSpread(compare.spread());
  }

  private boolean replacesSomething() {
    return target != TARGET_NEW && store().isOccupied(target);
  }

  private CrosshairProfile compareProfile() {
    // When nothing would be replaced (new profile or empty slot), the right side shows the active
    // profile instead.
    return replacesSomething() ? store().slotAt(target).profile() : store().activeProfile();
  }

  private class_2561 compareLabel() {
    if (replacesSomething()) {
      return ProfileScreens.tr("pririvex.import.replaces", store().slotAt(target).displayName());
    }
    return ProfileScreens.tr("pririvex.import.current", store().active().displayName());
  }

  private String chosenName() {
    // Before init there is no field, so nameDraft is used; a name that sanitizes to empty falls
    // back to the import's own name.
    String typed = CrosshairProfile.sanitizeName(nameField == null ? nameDraft : nameField.value());
    return typed.isEmpty() ? pending.name() : typed;
  }

  // ---- Actions ----

  private void doImport() {
    ProfileStore store = store();
    String name = chosenName();
    CrosshairProfile profile = incoming();

    if (target == TARGET_NEW) {
      // tryAdd can be refused when the store is full; finished is handed to handleLimit as the
      // follow-up action.
      ProfileLimitResult result = store.tryAdd(profile, name);
      GuiBootstrap.handleLimit(this, result, () -> finished(result));
      return;
    }
    // The index is copied so the confirm callback writes to the slot shown in the dialog, even if
    // target changes later.
    int slotIndex = target;
    ProfileSlot victim = store.slotAt(slotIndex);
    if (victim == null) {
      // Empty slot: nothing is lost, so write without asking.
      finished(store.overwrite(slotIndex, profile, name));
      return;
    }
    // For an occupied slot, the write happens only inside the confirm callback, with the outgoing
    // and incoming profiles previewed side by side.
    ScreenCompat.open(new ProfileActionConfirmScreen(
        this,
        ProfileScreens.tr("pririvex.full.confirm_overwrite", victim.displayName()),
        ProfileScreens.tr("pririvex.full.overwrite_detail",
            victim.displayName(), ProfileScreens.nameOr(name, profile)),
        ProfileScreens.tr("pririvex.full.irreversible"),
        ProfileScreens.tr("pririvex.profile.overwrite"),
        true,
        () -> finished(store().overwrite(slotIndex, profile, name)))
        .previews(victim.profile(), ProfileScreens.tr("pririvex.full.outgoing"),
            profile, ProfileScreens.tr("pririvex.full.incoming_label")));
  }

  private void finished(ProfileLimitResult result) {
    PririVex cc = ProfileScreens.cc();
    // Switch to the stored profile, or keep the active one if nothing was stored.
    int slot = result.stored() ? result.slot() : cc.store().activeIndex();
    cc.setActiveSlot(slot);
    cc.markDirty();
    cc.noteUserEngaged();
    // The token is spent, so the same link can't import again; the same code offered anew gets a
    // new token.
    cc.takeImport(pending.token());
    // Opening the parent directly means ProfileActionConfirmScreen.confirm sees it is no longer
    // the current screen and skips its own back().
    ScreenCompat.open(parent);
  }

  private void copyCode() {
    ProfileScreens.copy(pending.code());
    status.ok(ProfileScreens.tr("pririvex.code.copied"));
  }

  // ---- Painting ----

  @Override
  protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
    // The source tag follows the Valorant check made in the constructor and is drawn at the right
    // of the title bar.
    String source =
        ProfileScreens.tr(valorant
                ? "pririvex.import.source_valorant"
                : "pririvex.import.source_ccx")
            .getString();
    window.draw(c, field_22785.getString(), source, window.x + window.w);

    // Captions sit one caption-height above the previews, in the space init reserved by offsetting
    // previewY.
    int captionY = previewY - window.caption;
    CcTheme.section(
        c,
        ProfileScreens.tr(
                "pririvex.import.incoming", ProfileScreens.nameOr(chosenName(), incoming()))
            .getString(),
        null,
        incomingX,
        captionY,
        previewW,
        window.caption);
    String compare = compareLabel().getString();
    // Uses the same isOccupied check as compareProfile, so the red caption appears exactly when
    // the right preview shows a profile that would be overwritten.
    if (replacesSomething()) {
      // The profile that would be replaced gets its caption in warning red.
      c.text(
          CcTheme.fit(c, CcTheme.upper(compare), previewW),
          compareX,
          CcTheme.textTop(c, captionY, window.caption),
          CcTheme.ACCENT_TEXT,
          false);
    } else {
      CcTheme.section(c, compare, null, compareX, captionY, previewW, window.caption);
    }

    int bh = window.button;
    c.text(ProfileScreens.tr("pririvex.import.name").getString(),
        left, CcTheme.textTop(c, rowY, bh), CcTheme.TEXT_DIM, false);
    c.text(ProfileScreens.tr("pririvex.import.target").getString(),
        left, CcTheme.textTop(c, rowY + bh + window.gap, bh), CcTheme.TEXT_DIM, false);
    // The text field widget does not paint its own frame, so the screen draws it each frame.
    nameField.drawFrame(c, mouseX, mouseY);

    if (warningList != null) {
      // The count covers decoded warnings only, not the Valorant note row.
      String heading =
          ProfileScreens.tr("pririvex.import.warnings", Integer.toString(warnings.size()))
              .getString();
      CcTheme.section(c, heading, null, left, warnTop - window.caption, contentW, window.caption);
      // The frame uses the list's own height, so it matches the list that init sized from the
      // remaining body space.
      CcTheme.frame(c, left, warnTop, contentW, warningList.method_25364(), CcTheme.CARD, CcTheme.FRAME);
    }

    // Status text is drawn on the footer button row, in the status area the window sets aside
    // there.
    status.draw(c, window.statusX(), CcTheme.textTop(c, window.footerButtonY(), bh), window.statusW());
  }
}
