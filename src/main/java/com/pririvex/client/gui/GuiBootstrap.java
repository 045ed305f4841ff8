package com.pririvex.client.gui;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.screen.CrosshairHomeScreen;
import com.pririvex.client.gui.screen.ExportShareScreen;
import com.pririvex.client.gui.screen.ImportPreviewScreen;
import com.pririvex.client.gui.screen.ProfileFullScreen;
import com.pririvex.client.gui.widget.CcButton;
import com.pririvex.client.gui.widget.CcTheme;
import com.pririvex.client.gui.widget.CcUi;
import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.model.CrosshairProfile;
import com.pririvex.core.profile.ProfileLimitResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Opens the mod's screens and holds helpers shared between them.
 */
public final class GuiBootstrap {
    private static volatile boolean installed;

    private GuiBootstrap() {
    }

    /**
     * Registers the editor screen factory once; later calls do nothing.
     */
    public static void ensureInstalled() {
        // Later calls return here, so the editor factory is set once per run.
        if (installed) {
            return;
        }
        installed = true;
        // The factory reads the current screen each time it runs, so the home screen's parent is
        // whatever is open at that moment, not at install time.
        PririVex.get().setEditorScreenFactory(() -> new CrosshairHomeScreen(ScreenCompat.currentScreen()));
    }

    /** Open the root home screen. */
    public static void openHome() {
        ensureInstalled();
        ScreenCompat.open(new CrosshairHomeScreen(ScreenCompat.currentScreen()));
    }

    /** Open the import preview for a pending import token, or a notice if nothing is pending under it. */
    public static void openImport(int token) {
        ensureInstalled();
        class_437 parent = ScreenCompat.currentScreen();
        PririVex.PendingImport pending = PririVex.get().pendingImport(token);
        // No pending import under this token opens a notice instead, and the parent remains the
        // screen that was current.
        if (pending == null) {
            ScreenCompat.open(new NoticeScreen(parent, TextCompat.translatable("pririvex.screen.import"),
                    TextCompat.translatable("pririvex.import.unavailable")));
            return;
        }
        ScreenCompat.open(new ImportPreviewScreen(parent, pending));
    }

    /** Open the export/share screen for the given profile (or the active slot's if {@code null}). */
    public static void openExport(CrosshairProfile source) {
        // With null, the active slot's named profile is exported.
        CrosshairProfile src = source != null ? source : PririVex.get().activeSlot().namedProfile();
        ScreenCompat.open(new ExportShareScreen(ScreenCompat.currentScreen(), src));
    }

    /**
     * Common result handling for save/import attempts: on success mark the config dirty and then run {@code onStored};
     * otherwise open the profile-full screen when the cap was reached, or a notice.
     */
    public static void handleLimit(class_437 parent, ProfileLimitResult result, Runnable onStored) {
        // A null result fails this test and falls through to the generic not-saved notice.
        if (result != null && result.stored()) {
            // The config is marked dirty before onStored runs, so the callback sees the save
            // already recorded.
            PririVex.get().markDirty();
            if (onStored != null) {
                onStored.run();
            }
            return;
        }
        if (result instanceof ProfileLimitResult.Full full) {
            if (full.capReached()) {
                ScreenCompat.open(
                        new ProfileFullScreen(parent, full, onStored == null ? () -> { } : onStored));
            } else {
                ScreenCompat.open(new NoticeScreen(parent, TextCompat.translatable("pririvex.notice.not_saved"),
                        TextCompat.translatable("pririvex.notice.empty_source")));
            }
            return;
        }
        ScreenCompat.open(new NoticeScreen(parent, TextCompat.translatable("pririvex.notice.not_saved"),
                TextCompat.translatable("pririvex.notice.not_saved_detail")));
    }

    /** Reads the system clipboard; {@code ""} when there is nothing. */
    public static String readClipboard() {
        String s = ScreenCompat.getClipboard();
        // Callers never receive null. An absent clipboard reads the same as an empty one.
        return s == null ? "" : s;
    }

    /** Writes the system clipboard; {@code null} is ignored. */
    public static void writeClipboard(String text) {
        if (text != null) {
            ScreenCompat.setClipboard(text);
        }
    }

    /** A minimal non-action notice dialog. Escape / Done returns to the parent. */
    static final class NoticeScreen extends CcScreen {
        private static final int BUTTON_W = 80;
        private static final int BUTTON_H = 18;

        private final class_2561 message;

        NoticeScreen(class_437 parent, class_2561 title, class_2561 message) {
            super(parent, title);
            // A null message becomes empty text, so draw() and wrap() always get a string.
            this.message = message == null ? TextCompat.empty() : message;
        }

        @Override
        protected void method_25426() {
            int bx = (this.field_22789 - BUTTON_W) / 2;
            // The button sits 30px below the vertical centre. draw() places the panel relative to
            // this same position.
            int by = this.field_22790 / 2 + 30;
            method_37063(new CcButton(bx, by, BUTTON_W, BUTTON_H, TextCompat.translatable("pririvex.common.done"), this::back)
                    .style(CcButton.Style.PRIMARY));
        }

        @Override
        protected void draw(CrosshairCanvas c, int mouseX, int mouseY, float partialTick) {
            // The panel leaves 16px margins and is capped at 300px wide. For example, a 200px-wide
            // screen gives 168px, and text wraps at 152px (8px padding each side).
            int panelW = Math.min(this.field_22789 - 32, 300);
            int px = (this.field_22789 - panelW) / 2;
            List<String> lines = GuiBootstrap.wrap(c, CcUi.str(this.message), panelW - 16);
            int lh = c.lineHeight() + 2;
            // 26px covers the title and gap, and 34px holds the button with its margin. For
            // example, with lh 11 and 2 lines, panelH = 26 + 22 + 34 = 82.
            int panelH = 26 + lines.size() * lh + 34;
            // The panel's bottom edge ends 8px below the button, so it grows upward as lines are
            // added. With panelH 82 the button top is py + 56, 10px below the last text line.
            int py = this.field_22790 / 2 + 30 + BUTTON_H + 8 - panelH;
            CcTheme.panel(c, px, py, panelW, panelH, CcTheme.PANEL, CcTheme.BORDER);
            CcTheme.textCentered(c, CcUi.str(this.method_25440()), px, py + 8, panelW, CcTheme.TEXT);
            int ty = py + 24;
            for (int i = 0; i < lines.size(); i++) {
                CcTheme.textCentered(c, lines.get(i), px, ty + i * lh, panelW, CcTheme.TEXT_DIM);
            }
        }
    }

    /**
     * Greedy word-wrap to at most {@code maxWidth} px. Null or empty text, or a non-positive width, yields the text
     * as a single line ({@code ""} for null).
     */
    public static List<String> wrap(CrosshairCanvas c, String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            out.add(text == null ? "" : text);
            return out;
        }
        // Splitting on single spaces keeps runs of spaces as empty words, which rejoin with their
        // spaces. Trailing spaces are dropped.
        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            // Break only when the line already has a word, so a single word wider than maxWidth
            // stays on its own line and overflows. For example, with 20px words, 4px spaces and
            // maxWidth 50, "aa bb" is 44px and fits, but adding "cc" makes 68px, so "cc" starts a
            // new line.
            if (c.textWidth(candidate) > maxWidth && line.length() != 0) {
                out.add(line.toString());
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(candidate);
            }
        }
        // The last line is not added inside the loop, so it is flushed here.
        if (line.length() > 0) {
            out.add(line.toString());
        }
        return out;
    }
}
