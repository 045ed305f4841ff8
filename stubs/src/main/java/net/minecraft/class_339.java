// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/**
 * A widget with bounds and a message. While visible its render calls {@link #method_25359}, which
 * by default draws a plain button face; a left click inside an active, visible widget runs
 * {@link #method_25348}.
 */
public abstract class class_339 implements class_364, class_4068 {

    public int field_22760;
    public int field_22761;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected int field_22758;
    protected int field_22759;
    protected boolean field_22762;
    private class_2561 message;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float partialTick) {
        if (!field_22764) return;
        field_22762 = inside(mouseX, mouseY);
        method_25359(matrices, mouseX, mouseY, partialTick);
    }

    /** Draws the widget body: a grey face, lighter when hovered or focused, with its message centred. */
    public void method_25359(class_4587 matrices, int mouseX, int mouseY, float partialTick) {
        int x = field_22760;
        int y = field_22761;
        int border = field_22763 && (field_22762 || focused) ? 0xFFFFFFFF : 0xFF000000;
        class_332.method_25294(matrices, x, y, x + field_22758, y + field_22759, border);
        class_332.method_25294(matrices, x + 1, y + 1, x + field_22758 - 1, y + field_22759 - 1,
                field_22763 ? 0xFF6F6F6F : 0xFF2F2F2F);
        // With no client only the face is drawn; the game always draws the message.
        class_327 font = class_310.method_1551() == null ? null : class_310.method_1551().field_1772;
        if (font == null) return;
        int textX = x + (field_22758 - font.method_27525(message)) / 2;
        font.drawText(matrices, message, textX, y + (field_22759 - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0,
                true);
    }

    /** Supplies the narration of this widget. */
    public abstract void method_37020(class_6382 output);

    public int method_25368() {
        return field_22758;
    }

    public int method_25364() {
        return field_22759;
    }

    public void method_25358(int width) {
        field_22758 = width;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_25370() {
        return focused;
    }

    protected void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && inside(mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || !field_22764 || button != 0 || !inside(mouseX, mouseY)) return false;
        // The game plays the click sound through method_25354 before this call; here method_25354
        // is never called, so an override of it does not run.
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return button == 0;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return button == 0;
    }

    /** Runs for an accepted click. */
    public void method_25348(double mouseX, double mouseY) {
    }

    /** Plays the click sound; there is no sound here. */
    public void method_25354(class_1144 sounds) {
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= field_22760 && mouseY >= field_22761
                && mouseX < field_22760 + field_22758 && mouseY < field_22761 + field_22759;
    }
}
