// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.function.Consumer;

/**
 * A one-line text box. It edits only while visible, focused and editable: typed characters,
 * Backspace, Delete, Left, Right, Home, End, Ctrl+A (select all) and Ctrl+V (paste); a selection
 * is replaced by what is typed. Text never grows past the max length (32 by default), and the
 * responder hears every change, typed or set.
 */
public class class_342 extends class_339 {

    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private int cursor;
    private int anchor;
    private Consumer<String> responder;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void method_1858(boolean bordered) {
        this.bordered = bordered;
    }

    public void method_1863(Consumer<String> responder) {
        this.responder = responder;
    }

    public void method_1868(int color) {
        this.textColor = color;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) changed(text.substring(0, maxLength));
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String value) {
        changed(value.length() > maxLength ? value.substring(0, maxLength) : value);
        cursor = anchor = text.length();
    }

    public void method_1876(boolean focused) {
        method_25365(focused);
    }

    /** Replaces the selection (or inserts at the cursor) with {@code s}, cut to the room left. */
    public void insert(String s) {
        int from = Math.min(cursor, anchor);
        int to = Math.max(cursor, anchor);
        String add = s.length() > maxLength - (text.length() - (to - from))
                ? s.substring(0, Math.max(0, maxLength - (text.length() - (to - from)))) : s;
        changed(text.substring(0, from) + add + text.substring(to));
        cursor = anchor = from + add.length();
    }

    private void changed(String value) {
        text = value;
        cursor = Math.min(cursor, text.length());
        anchor = Math.min(anchor, text.length());
        if (responder != null) responder.accept(text);
    }

    private boolean live() {
        return field_22764 && method_25370() && editable;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!live()) return false;
        // Only Ctrl is read from the modifiers: the game also uses Shift to extend the selection,
        // Ctrl with Left, Right or Backspace to move or delete by word, and Ctrl+C and Ctrl+X to
        // copy and cut, none of which acts in this stub.
        boolean control = (modifiers & 2) != 0;
        if (control && keyCode == 65) {
            anchor = 0;
            cursor = text.length();
        } else if (control && keyCode == 86) {
            class_310 client = class_310.method_1551();
            if (client != null) insert(client.field_1774.method_1460());
        } else if (keyCode == 259 || keyCode == 261) {
            if (cursor == anchor) {
                if (keyCode == 259 && cursor > 0) anchor = cursor - 1;
                if (keyCode == 261 && cursor < text.length()) anchor = cursor + 1;
            }
            insert("");
        } else if (keyCode == 263 || keyCode == 262) {
            cursor = Math.max(0, Math.min(text.length(), cursor + (keyCode == 263 ? -1 : 1)));
            anchor = cursor;
        } else if (keyCode == 268 || keyCode == 269) {
            cursor = anchor = keyCode == 268 ? 0 : text.length();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!live() || chr < ' ' || chr == 127 || chr == '\u00a7') return false;
        insert(String.valueOf(chr));
        return true;
    }

    /** A click focuses the box when inside it and unfocuses it otherwise; inside, it moves the cursor. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22764) return false;
        boolean inside = mouseX >= field_22760 && mouseX < field_22760 + field_22758
                && mouseY >= field_22761 && mouseY < field_22761 + field_22759;
        // Every click sets focus here; the game changes focus on a click only while the box's
        // focus is unlocked.
        method_25365(inside);
        if (!inside || button != 0) return false;
        int dx = (int) mouseX - textX();
        cursor = anchor = font == null ? text.length() : font.trim(text, dx).length();
        return true;
    }

    @Override
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float partialTick) {
        int x = field_22760;
        int y = field_22761;
        if (bordered) {
            class_332.method_25294(matrices, x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1,
                    method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            class_332.method_25294(matrices, x, y, x + field_22758, y + field_22759, 0xFF000000);
        }
        if (font == null) return;
        int tx = textX();
        int ty = bordered ? y + (field_22759 - 8) / 2 : y;
        // The shown text is always cut from its start, with no scrolling, so a cursor past the
        // visible part is not drawn; the game scrolls to keep the cursor in view.
        String shown = font.trim(text, bordered ? field_22758 - 8 : field_22758);
        int from = Math.min(Math.min(cursor, anchor), shown.length());
        int to = Math.min(Math.max(cursor, anchor), shown.length());
        if (from < to) {
            class_332.method_25294(matrices, tx + font.method_1727(shown.substring(0, from)), ty - 1,
                    tx + font.method_1727(shown.substring(0, to)), ty + 9, 0xFF0000FF);
        }
        font.method_1720(matrices, shown, tx, ty, editable ? textColor : 0x707070);
        if (method_25370() && cursor <= shown.length()) {
            int cx = tx + font.method_1727(shown.substring(0, cursor));
            class_332.method_25294(matrices, cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
    }

    @Override
    public void method_37020(class_6382 output) {
        output.method_37034(class_6381.field_33788, method_25369());
    }

    private int textX() {
        return bordered ? field_22760 + 4 : field_22760;
    }
}
