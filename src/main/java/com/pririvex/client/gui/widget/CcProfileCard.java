/*
 * Paints the cards in a profile list: a filled profile card with a crosshair thumbnail, a card
 * offering to create a profile, and an outlined empty-slot card. All three take 6 px off the given
 * height as a gap below the card, cap a square thumbnail at 40 px, and put two text lines in a
 * column starting 15 px right of the thumbnail. The filled and create cards share surface, which
 * picks fill and border from the selected, hovered and active flags; the empty card draws its own
 * frame. Each call paints straight onto the canvas and keeps no state.
 */
package com.pririvex.client.gui.widget;

import com.pririvex.client.render.CrosshairCanvas;
import com.pririvex.compat.TextCompat;
import com.pririvex.core.profile.ProfileSlot;

public final class CcProfileCard {

    private CcProfileCard() {
    }

    public static void profile(CrosshairCanvas canvas, int x, int y, int width, int height, ProfileSlot slot,
                               int slotNumber, boolean active, boolean hovered, boolean selected) {
        // Passes a reserveRight of 0, so the text column runs to the card's normal right margin.
        profile(canvas, x, y, width, height, slot, slotNumber, active, hovered, selected, 0);
    }

    /**
     * reserveRight pixels are taken from the right of the text column, leaving room there for
     * whatever the caller draws. A null slot paints nothing at all, not even the surface.
     */
    public static void profile(CrosshairCanvas canvas, int x, int y, int width, int height, ProfileSlot slot,
                               int slotNumber, boolean active, boolean hovered, boolean selected, int reserveRight) {
        if (slot == null) {
            return;
        }
        int cardHeight = height - 6;
        // The thumbnail is square, at most 40 px, and 8 px shorter than the card so it keeps a 4
        // px margin top and bottom: height 56 gives cardHeight 50 and thumb 40, height 40 gives 34
        // and 26. No lower bound is applied.
        int thumb = Math.min(40, cardHeight - 8);
        surface(canvas, x, y, width, cardHeight, active, hovered, selected);
        CcPreview.paintThumbnail(canvas, x + 7, y + (cardHeight - thumb) / 2, thumb, thumb,
                slot.profile().base(), slot.profile().spread(), CcPreview.Backdrop.DARK);
        // Text drawn after this goes on the next canvas layer, after the thumbnail.
        canvas.nextLayer();

        int textX = x + thumb + 15;
        // The column starts at thumb + 15 and ends 8 px before the card edge, less reserveRight,
        // clamped at 0 so fit never gets a negative width; width 200, thumb 40 and reserveRight 20
        // give 117.
        int textWidth = Math.max(0, width - thumb - 23 - reserveRight);
        int textY = y + cardHeight / 2 - canvas.lineHeight() - 1;
        String name = slot.displayName();
        canvas.text(CcTheme.fit(canvas, name, textWidth), textX, textY, CcTheme.TEXT, false);

        int detailY = textY + canvas.lineHeight() + 5;
        String label = CcUi.str(TextCompat.translatable("pririvex.profile.slot", slotNumber));
        String badge = CcUi.str(TextCompat.translatable("pririvex.profile.active"));
        int badgeWidth = active ? canvas.textWidth(CcTheme.upper(badge)) + 8 : 0;
        // Inactive cards show only the fitted slot label. Active cards show the label with the
        // badge right-aligned when badge, label and a 6 px gap fit; otherwise only the badge,
        // given the whole column. With textWidth 117, a 40 px badge and an 80 px label, 126 > 117,
        // so only the badge is drawn.
        if (!active || badgeWidth + canvas.textWidth(label) + 6 > textWidth) {
            if (active) {
                CcTheme.badge(canvas, badge, textX, detailY - 3, textWidth);
            } else {
                canvas.text(CcTheme.fit(canvas, label, textWidth), textX, detailY, CcTheme.TEXT_DIM, false);
            }
        } else {
            canvas.text(label, textX, detailY, CcTheme.TEXT_DIM, false);
            CcTheme.badge(canvas, badge, textX + textWidth - badgeWidth, detailY - 3, badgeWidth);
        }
    }

    /**
     * Draws a plus sign where the thumbnail would sit, then a title and a line that passes
     * freeSlots into its translation.
     */
    public static void create(CrosshairCanvas canvas, int x, int y, int width, int height,
                              int freeSlots, boolean hovered) {
        int cardHeight = height - 6;
        int thumb = Math.min(40, cardHeight - 8);
        surface(canvas, x, y, width, cardHeight, false, hovered, false);
        int cx = x + 7 + thumb / 2;
        int cy = y + cardHeight / 2;
        // Each arm is a fifth of the thumbnail, at least 3 px, and each bar is 2 * arm + 1 long so
        // it has a centre pixel on cx and cy; thumb 40 gives arm 8 and 17 px bars.
        int arm = Math.max(3, thumb / 5);
        int color = hovered ? CcTheme.TEXT : CcTheme.TEXT_DIM;
        canvas.rect(cx - arm, cy, arm * 2 + 1, 1.0F, color);
        canvas.rect(cx, cy - arm, 1.0F, arm * 2 + 1, color);

        int textX = x + thumb + 15;
        int textWidth = Math.max(0, width - thumb - 23);
        int textY = y + cardHeight / 2 - canvas.lineHeight() - 1;
        String title = CcUi.str(TextCompat.translatable("pririvex.home.create"));
        String sub = CcUi.str(TextCompat.translatable("pririvex.home.slots_available", freeSlots));
        // When a full string overflows the column, a shorter translation key is used instead, and
        // fit still trims whatever remains too wide.
        if (canvas.textWidth(title) > textWidth) {
            title = CcUi.str(TextCompat.translatable("pririvex.home.new"));
        }
        if (canvas.textWidth(sub) > textWidth) {
            sub = CcUi.str(TextCompat.translatable("pririvex.home.slots_free", freeSlots));
        }
        canvas.text(CcTheme.fit(canvas, title, textWidth), textX, textY, color, false);
        canvas.text(CcTheme.fit(canvas, sub, textWidth), textX, textY + canvas.lineHeight() + 5,
                CcTheme.TEXT_DIM, false);
    }

    public static void empty(CrosshairCanvas canvas, int x, int y, int width, int height,
                             int slotNumber, boolean hovered, boolean selected) {
        int cardHeight = height - 6;
        int thumb = Math.min(40, cardHeight - 8);
        // Selected uses CARD_HOVER and hovered uses CARD, a step below what surface uses for the
        // same states; when neither applies, 0 is passed as the fill.
        int fill = selected ? CcTheme.CARD_HOVER
                : hovered ? CcTheme.CARD : 0;
        CcTheme.frame(canvas, x, y, width, cardHeight, fill, selected ? CcTheme.CARD_SELECTED_FRAME : CcTheme.BORDER);

        int tx = x + 7;
        int ty = y + (cardHeight - thumb) / 2;
        // An empty square outline marks where a thumbnail would be.
        canvas.outline(tx, ty, thumb, thumb, 1.0F, CcTheme.BORDER);

        int textX = x + thumb + 15;
        int textWidth = Math.max(0, width - thumb - 23);
        int textY = y + cardHeight / 2 - canvas.lineHeight() - 1;
        String title = CcUi.str(TextCompat.translatable("pririvex.home.empty_slot"));
        String sub = CcUi.str(TextCompat.translatable("pririvex.profile.slot", slotNumber));
        canvas.text(CcTheme.fit(canvas, title, textWidth), textX, textY, CcTheme.TEXT_DISABLED, false);
        canvas.text(CcTheme.fit(canvas, sub, textWidth), textX, textY + canvas.lineHeight() + 5,
                CcTheme.TEXT_DISABLED, false);
    }

    /**
     * Selected takes priority over hovered. With neither, the border equals the fill, so the frame
     * shows no separate edge.
     */
    private static void surface(CrosshairCanvas canvas, int x, int y, int width, int height,
                                boolean active, boolean hovered, boolean selected) {
        int fill = selected ? CcTheme.CARD_SELECTED
                : hovered ? CcTheme.CARD_HOVER
                : CcTheme.CARD;
        int border = selected ? CcTheme.CARD_SELECTED_FRAME : hovered ? CcTheme.FRAME : fill;
        CcTheme.frame(canvas, x, y, width, height, fill, border);
        if (selected || hovered) {
            // A one-pixel highlight just inside the top edge, inset 2 px at each side; Math.max
            // keeps its width at least 1 on very narrow cards.
            canvas.rect(x + 2, y + 1, Math.max(1, width - 4), 1.0F, CcTheme.BEVEL_LIGHT);
        }
        if (active) {
            // A 3 px accent stripe on the left edge, drawn after the frame so it sits on top of
            // it.
            canvas.rect(x, y, 3.0F, height, CcTheme.ACCENT);
        }
    }

}
