/*
 * Shows a profile's chat share code with a copy button and a colour-coded length verdict, plus
 * three tabs that switch the panel below between a crosshair preview, a chat send confirmation and
 * a Valorant-format export with the settings that conversion dropped. The chat code is computed
 * once in the constructor, and the Valorant export is encoded on first use and then cached.
 * method_25426 builds every widget once, applyMode toggles each widget's flags for the current
 * mode, and draw paints the frames and text for whichever panel is active. Sending is gated by
 * sendBlocker, which is rechecked in method_25393 while in send mode and again just before
 * sending.
 */
package com.pririvex.client.gui.screen;

import com.pririvex.client.gui.CcScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcList;
import com.pririvex.client.gui.widget.CcPreview;
import com.pririvex.client.gui.widget.CcTextField;
import com.pririvex.client.gui.widget.CcTextRow;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcWindow;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.client.share.ChatSender;
import com.pririvex.core.codec.CodecResult;
import com.pririvex.core.codec.ValorantCodec;
import com.pririvex.core.model.CrosshairProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_437;

public final class ExportShareScreen extends CcScreen {

    // Code lengths up to CHAT_SAFE are fine in chat, up to CHAT_MAX are risky, beyond that cannot be sent.
    static final int CHAT_SAFE = ChatSender.WARN_LENGTH;
    static final int CHAT_MAX = ChatSender.MAX_LENGTH;

    /**
     * Verdict colours shared by the length swatch, the send panel notes and the Valorant dropped
     * heading.
     */
    private static final int COLOR_GREEN = 0xFF55D66B;

    private static final int COLOR_AMBER = 0xFFF2B233;

    private static final int COLOR_RED = 0xFFFF5555;

    /**
     * Row height for the list of dropped Valorant settings.
     */
    private static final int ROW_H = 13;

    /**
     * The selected tab; it decides which panel's widgets are shown and which panel draw paints.
     */
    private enum Mode { PREVIEW, SEND, VALORANT }

    private final CrosshairProfile profile;

    private final String code;

    /**
     * Stays null until the first valorant() call fills it.
     */
    private ValorantCodec.ExportResult valorantExport;

    private Mode mode = Mode.PREVIEW;

    private CcWindow window;

    private CcPreview preview;

    private CcButton previewTab;

    private CcButton sendTab;

    private CcButton valorantTab;

    private CcButton sendNowButton;

    private CcButton sendCancel;

    private CcButton doneButton;

    private CcTextField valorantField;

    private CcButton valorantCopy;

    private CcList droppedList;

    /**
     * The two read-only text fields, kept so draw can paint their frames; cleared on each layout
     * so a re-run does not add duplicates.
     */
    private final List<CcTextField> fields = new ArrayList<>();

    /**
     * Feedback line for copy and send results, drawn beside the footer buttons.
     */
    private final ProfileScreens.Status status = new ProfileScreens.Status();

    /**
     * Layout values computed in method_25426 and reused by draw and the panel painters.
     */
    private int panelX;

    private int panelW;

    private int codeCaptionY;

    private int panelY;

    private int panelH;

    public ExportShareScreen(class_437 parent, CrosshairProfile profile) {
        super(parent, ProfileScreens.tr("pririvex.screen.export"));
        // A null profile falls back to DEFAULT, so later profile calls never see null.
        this.profile = profile == null ? CrosshairProfile.DEFAULT : profile;
        // Fixed for the life of the screen; every length check below reads this one string.
        this.code = ChatSender.codeFor(this.profile);
    }

    /**
     * Encodes at most once, because layout, copying and drawing all ask for the export.
     */
    private ValorantCodec.ExportResult valorant() {
        if (valorantExport == null) valorantExport = ValorantCodec.encode(profile);
        return valorantExport;
    }

    /**
     * Both bounds are inclusive: a length equal to CHAT_SAFE is green, CHAT_SAFE + 1 is amber, and
     * CHAT_MAX + 1 is red.
     */
    private int lengthColour() {
        int n = code.length();
        if (n <= CHAT_SAFE) return COLOR_GREEN;
        if (n <= CHAT_MAX) return COLOR_AMBER;
        return COLOR_RED;
    }

    /**
     * Uses the same thresholds as lengthColour, so the text and colour must change together.
     */
    private String lengthVerdictKey() {
        int n = code.length();
        if (n <= CHAT_SAFE) return "pririvex.export.safe";
        if (n <= CHAT_MAX) return "pririvex.export.risky";
        return "pririvex.export.too_long";
    }

    /**
     * Returns the translation key for the first reason sending cannot happen, or null; length is
     * checked first, so an over-long code reports too_long even when not connected.
     */
    private String sendBlocker() {
        if (code.length() > CHAT_MAX) return "pririvex.code.too_long";
        if (ChatSender.assess(profile) == ChatSender.Verdict.NOT_CONNECTED) {
            return "pririvex.export.need_world";
        }
        return null;
    }

    @Override
    protected void method_25426() {
        window = CcWindow.page(this.field_22789, this.field_22790);
        fields.clear();

        int bh = window.button;
        int gap = window.gap;
        panelX = window.innerX();
        panelW = window.innerW();
        // The copy button is the label's uppercase width plus 28 of padding, but never narrower
        // than 56.
        int copyW = Math.max(56, ProfileScreens.textWidth(CcTheme.upper(
                ProfileScreens.tr("pririvex.code.copy").getString())) + 28);

        int y = window.bodyY();
        codeCaptionY = y;
        y += window.caption;
        CcTextField codeField = CcTextField.flat(panelX, y, panelW - copyW - gap, bh,
                        ProfileScreens.tr("pririvex.code.label"))
                .maxLength(Math.max(32, code.length()));
        codeField.setValueSilently(code);
        codeField.setEditable(false);
        fields.add(codeField);
        this.method_37063(codeField.widget());
        this.method_37063(new CcButton(panelX + panelW - copyW, y, copyW, bh,
                ProfileScreens.tr("pririvex.code.copy"), this::copyCode)
                .style(CcButton.Style.PRIMARY).uppercase(true));
        // A double gap separates the code row from the tab row.
        y += bh + gap * 2;

        // Three tabs share the width minus two gaps; the last one takes whatever remains to absorb
        // rounding, e.g. panelW 301 and gap 4 give tabW 97 and a last tab of 99.
        int tabW = (panelW - gap * 2) / 3;
        previewTab = tab(panelX, y, tabW, "pririvex.common.preview", Mode.PREVIEW);
        sendTab = tab(panelX + tabW + gap, y, tabW,
                "pririvex.code.share_chat", Mode.SEND);
        valorantTab = tab(panelX + (tabW + gap) * 2, y, panelW - (tabW + gap) * 2,
                "pririvex.export.valorant", Mode.VALORANT);
        panelY = y + bh + gap;
        // The panel keeps at least 40 pixels of height even when the window body is short.
        panelH = Math.max(40, window.bodyBottom() - panelY);

        preview = new CcPreview(panelX, panelY, panelW, panelH);
        preview.setSpec(profile.base());
        preview.setSpread(profile.spread());
        preview.setCaption(ProfileScreens.nameOr(profile.name(), profile));
        preview.setStageChrome(true);
        preview.setInteractive(true);
        this.method_37063(preview);

        // Sits one caption below the panel top, leaving room for the section heading drawn in
        // drawValorantPanel.
        int vy = panelY + window.caption;
        valorantField = CcTextField.flat(panelX, vy, panelW - copyW - gap, bh,
                ProfileScreens.tr("pririvex.export.valorant_label"));
        String vcode = valorant().code();
        valorantField.maxLength(Math.max(32, vcode.length()));
        valorantField.setValueSilently(vcode);
        valorantField.setEditable(false);
        fields.add(valorantField);
        this.method_37063(valorantField.widget());
        valorantCopy = new CcButton(panelX + panelW - copyW, vy, copyW, bh,
                ProfileScreens.tr("pririvex.code.copy"), this::copyValorant).uppercase(true);
        this.method_37063(valorantCopy);

        // Leaves one caption of space above the list for the dropped-count heading, which
        // drawValorantPanel draws at listY minus a caption.
        int listTop = vy + bh + gap + window.caption;
        droppedList = new CcList(panelX, listTop, panelW,
                Math.max(16, panelY + panelH - listTop), ROW_H)
                .drawBackground(false)
                .highlightRows(false)
                .emptyText(ProfileScreens.tr("pririvex.export.valorant_lossless"));
        List<CcTextRow> rows = new ArrayList<>();
        // Each dropped setting becomes one dash-prefixed row; with none, the list shows its
        // lossless empty text.
        for (CodecResult.Warning w : valorant().dropped()) {
            rows.add(new CcTextRow("- " + ProfileScreens.warningLine(w).getString(), CcTheme.TEXT));
        }
        droppedList.setRows(rows);
        this.method_37063(droppedList);

        // Created at zero position and width because footerButtons places them.
        sendCancel = new CcButton(0, 0, 0, bh, ProfileScreens.tr("pririvex.full.cancel"),
                () -> setMode(Mode.PREVIEW));
        sendNowButton = new CcButton(0, 0, 0, bh,
                ProfileScreens.tr("pririvex.export.send_now"), this::sendNow)
                .style(CcButton.Style.PRIMARY);
        window.footerButtons(Collections.emptyList(), Arrays.asList(sendCancel, sendNowButton),
                null, button -> this.method_37063(button));

        // This must come after footerButtons, since it copies sendNowButton's final slot; Done fills
        // that slot whenever the send pair is hidden.
        doneButton = new CcButton(sendNowButton.getX(), sendNowButton.getY(), sendNowButton.method_25368(),
                bh, ProfileScreens.tr("pririvex.common.done"), this::back).uppercase(true);
        this.method_37063(doneButton);

        // Runs last, since it touches every widget created above.
        applyMode();
    }

    private CcButton tab(int x, int y, int w, String key, Mode target) {
        CcButton b = new CcButton(x, y, w, window.button, ProfileScreens.tr(key),
                () -> setMode(target)).style(CcButton.Style.GHOST);
        this.method_37063(b);
        return b;
    }

    private void setMode(Mode next) {
        mode = next;
        applyMode();
    }

    private void applyMode() {
        previewTab.setSelected(mode == Mode.PREVIEW);
        sendTab.setSelected(mode == Mode.SEND);
        valorantTab.setSelected(mode == Mode.VALORANT);

        // The send pair and Done get opposite values, so exactly one of them occupies the shared
        // footer slot.
        preview.field_22764 = mode == Mode.PREVIEW;

        boolean send = mode == Mode.SEND;
        sendNowButton.field_22764 = send;
        sendCancel.field_22764 = send;
        doneButton.field_22764 = !send;
        // Refreshed on every mode change, so the send button is already current when the send tab
        // opens.
        sendNowButton.setEnabled(sendBlocker() == null);

        boolean valorantMode = mode == Mode.VALORANT;
        valorantField.setVisible(valorantMode);
        valorantCopy.field_22764 = valorantMode;
        droppedList.field_22764 = valorantMode;
    }

    private void copyCode() {
        ProfileScreens.copy(code);
        status.ok(ProfileScreens.tr("pririvex.code.copied"));
    }

    private void copyValorant() {
        ProfileScreens.copy(valorant().code());
        status.ok(ProfileScreens.tr("pririvex.code.copied"));
    }

    private void sendNow() {
        // Checked again because the connection can change between the last tick and the click;
        // applyMode then refreshes the button state.
        if (sendBlocker() != null) {
            applyMode();
            return;
        }
        if (ChatSender.send(profile)) {
            status.ok(ProfileScreens.tr("pririvex.export.sent"));
            // On success it returns to the preview; on failure it stays on the send tab so the
            // user can try again.
            setMode(Mode.PREVIEW);
        } else {
            status.error(ProfileScreens.tr("pririvex.export.send_failed"));
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        // Polled every tick while sending is possible, since the world connection can change with
        // the screen open.
        if (mode == Mode.SEND) sendNowButton.setEnabled(sendBlocker() == null);
    }

    @Override
    protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partial) {
        window.draw(c, this.field_22785.getString(),
                ProfileScreens.nameOr(profile.name(), profile), window.x + window.w);

        int colour = lengthColour();
        // The verdict is capped at three fifths of the panel width and right-aligned; the heading
        // gets the rest minus 16, which keeps clear of the swatch.
        String verdict = CcTheme.fit(c,
                ProfileScreens.tr("pririvex.export.length", Integer.toString(code.length()))
                        .getString() + "  " + ProfileScreens.tr(lengthVerdictKey()).getString(),
                panelW * 3 / 5);
        int vx = panelX + panelW - c.textWidth(verdict);
        int ty = CcTheme.textTop(c, codeCaptionY, window.caption);
        CcTheme.heading(c, ProfileScreens.tr("pririvex.code.label").getString(),
                panelX, ty, vx - 16 - panelX);
        // An 8 by 8 swatch in the verdict colour, placed 12 pixels left of the verdict text.
        CcTheme.frame(c, vx - 12, ty - 1, 8, 8, colour, 0xFF06080A);
        c.text(verdict, vx, ty, colour, false);

        for (CcTextField field : fields) field.drawFrame(c, mouseX, mouseY);

        if (mode == Mode.SEND) {
            drawSendPanel(c);
        } else if (mode == Mode.VALORANT) {
            drawValorantPanel(c);
        }

        status.draw(c, window.statusX(),
                CcTheme.textTop(c, window.footerButtonY(), window.button), window.statusW());
    }

    private void drawSendPanel(CrosshairCanvas c) {
        CcTheme.frame(c, panelX, panelY, panelW, panelH, CcTheme.CARD, CcTheme.FRAME);
        int x = panelX + 8;
        int w = panelW - 16;
        int y = panelY + 8;

        c.text(CcTheme.fit(c,
                        ProfileScreens.tr("pririvex.export.exact_message").getString(), w),
                x, y, CcTheme.TEXT, false);
        y += c.lineHeight() + 5;

        // The box stops one line plus 10 above the panel bottom, leaving room for the note beneath
        // it.
        int boxBottom = panelY + panelH - c.lineHeight() - 10;
        // At least one line is shown; e.g. with lineHeight 9 and 100 pixels of room, (100 - 8) /
        // 10 gives 9 lines.
        int maxLines = Math.max(1, (boxBottom - y - 8) / (c.lineHeight() + 1));
        List<String> lines = ProfileScreens.wrap(c, code, w - 12);
        // The box fits the wrapped lines up to maxLines, at lineHeight + 1 each, plus 8 of
        // padding.
        int boxH = Math.min(lines.size(), maxLines) * (c.lineHeight() + 1) + 8;
        CcTheme.frame(c, x, y, w, boxH, CcTheme.WINDOW_HEADER, CcTheme.BORDER);
        ProfileScreens.drawWrapped(c, code, x + 6, y + 5, w - 12, CcTheme.TEXT, maxLines);
        y += boxH + 6;

        // Only one note appears, by priority: a red blocker, then the amber risky warning above
        // CHAT_SAFE, then the dim neutral note.
        String blocker = sendBlocker();
        if (blocker != null) {
            c.text(CcTheme.fit(c, ProfileScreens.tr(blocker).getString(), w), x, y, COLOR_RED, false);
        } else if (code.length() > CHAT_SAFE) {
            c.text(CcTheme.fit(c,
                            ProfileScreens.tr("pririvex.export.risky_detail").getString(), w),
                    x, y, COLOR_AMBER, false);
        } else {
            c.text(CcTheme.fit(c,
                            ProfileScreens.tr("pririvex.export.send_note").getString(), w),
                    x, y, CcTheme.TEXT_DIM, false);
        }
    }

    private void drawValorantPanel(CrosshairCanvas c) {
        CcTheme.section(c,
                ProfileScreens.tr("pririvex.export.valorant_label").getString(), null,
                panelX, panelY, panelW, window.caption);
        // The count picks both the heading text and its colour: green when nothing was dropped,
        // amber otherwise.
        int dropped = valorant().dropped().size();
        String heading = dropped == 0
                ? ProfileScreens.tr("pririvex.export.valorant_lossless").getString()
                : ProfileScreens.tr("pririvex.export.valorant_dropped",
                Integer.toString(dropped)).getString();
        int listY = droppedList.getY();
        c.text(CcTheme.fit(c, heading, panelW), panelX,
                CcTheme.textTop(c, listY - window.caption, window.caption),
                dropped == 0 ? COLOR_GREEN : COLOR_AMBER, false);
        CcTheme.frame(c, panelX, listY, panelW, droppedList.method_25364(),
                CcTheme.CARD, CcTheme.FRAME);
    }
}
