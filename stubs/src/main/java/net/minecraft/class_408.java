// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/**
 * The chat screen: a text input at the bottom (Enter sends it as chat, or as a command when it
 * starts with "/"), and clicks on chat lines handled as text clicks ({@link #method_25430}).
 */
public class class_408 extends class_437 {

    private final String initial;
    private class_342 input;

    public class_408(String initial) {
        super(class_2561.method_43471("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void method_25426() {
        input = method_37063(new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12,
                class_2561.method_43471("chat.editBox")));
        input.method_1858(false);
        input.method_1880(256);
        input.method_1852(initial);
        input.method_1876(true);
        method_25395(input);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 257 && keyCode != 335) return super.method_25404(keyCode, scanCode, modifiers);
        String text = input.method_1882().trim();
        // Unlike the game, sent text is not added to the chat history, so Up and Down recall
        // nothing.
        if (!text.isEmpty() && field_22787.field_1724 != null) {
            if (text.startsWith("/")) {
                field_22787.field_1724.sendCommand(text.substring(1));
            } else {
                field_22787.field_1724.method_44096(text, null);
            }
        }
        field_22787.method_1507(null);
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && method_25430(field_22787.field_1705.method_1743().styleAt(mouseX, mouseY))) return true;
        boolean handled = super.method_25402(mouseX, mouseY, button);
        input.method_1876(true);
        return handled;
    }

    @Override
    protected void insertText(String text, boolean replace) {
        if (replace) input.method_1852(text);
        else input.insert(text);
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float partialTick) {
        class_332.method_25294(matrices, 2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(matrices, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
