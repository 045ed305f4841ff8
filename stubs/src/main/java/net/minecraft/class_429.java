// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

/**
 * The options screen: a title and buttons for Video Settings and Language (inactive here),
 * Controls (opens the key mapping list) and Done (back to the parent).
 */
public class class_429 extends class_437 {

    private final class_437 parent;
    private final class_315 options;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43471("options.title"));
        this.parent = parent;
        this.options = options;
    }

    @Override
    protected void method_25426() {
        int left = field_22789 / 2 - 155;
        int right = field_22789 / 2 + 5;
        int top = field_22790 / 6 + 42;
        method_37063(new class_4185(left, top, 150, 20, class_2561.method_43471("options.video"), b -> { }))
                .field_22763 = false;
        method_37063(new class_4185(right, top, 150, 20, class_2561.method_43471("options.controls"),
                b -> field_22787.method_1507(new Controls(this, options))));
        method_37063(new class_4185(left, top + 24, 150, 20, class_2561.method_43471("options.language"), b -> { }))
                .field_22763 = false;
        method_37063(new class_4185(field_22789 / 2 - 100, field_22790 / 6 + 168, 200, 20,
                class_2561.method_43471("gui.done"), b -> method_25419()));
    }

    @Override
    public void method_25394(class_4587 matrices, int mouseX, int mouseY, float partialTick) {
        method_25420(matrices);
        centred(matrices, this, field_22785, 15);
        super.method_25394(matrices, mouseX, mouseY, partialTick);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    private static void centred(class_4587 matrices, class_437 screen, class_2561 text, int y) {
        class_327 font = screen.field_22793;
        font.drawText(matrices, text, (screen.field_22789 - font.method_27525(text)) / 2f, y, 0xFFFFFFFF, true);
    }

    /** The controls screen: each key mapping with its bound code, and Done. */
    public static class Controls extends class_437 {

        private final class_437 parent;
        private final class_315 options;

        public Controls(class_437 parent, class_315 options) {
            super(class_2561.method_43471("controls.title"));
            this.parent = parent;
            this.options = options;
        }

        @Override
        protected void method_25426() {
            method_37063(new class_4185(field_22789 / 2 - 100, field_22790 - 28, 200, 20,
                    class_2561.method_43471("gui.done"), b -> method_25419()));
        }

        @Override
        public void method_25394(class_4587 matrices, int mouseX, int mouseY, float partialTick) {
            method_25420(matrices);
            centred(matrices, this, field_22785, 8);
            int y = 24;
            for (class_304 mapping : options.field_1839) {
                // Shows the raw code number, where the game's key list shows each key's name.
                String key = mapping.code() < 0 ? class_2477.translate("key.keyboard.unknown")
                        : String.valueOf(mapping.code());
                field_22793.method_1720(matrices, class_2477.translate(mapping.name()) + ": " + key,
                        field_22789 / 2f - 150, y, 0xFFFFFFFF);
                y += 12;
            }
            super.method_25394(matrices, mouseX, mouseY, partialTick);
        }

        @Override
        public void method_25419() {
            field_22787.method_1507(parent);
        }
    }
}
