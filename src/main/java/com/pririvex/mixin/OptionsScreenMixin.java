package com.pririvex.mixin;

import com.pririvex.client.PririVex;
import com.pririvex.client.gui.GuiBootstrap;
import com.pririvex.client.gui.widget.CcSplitButton;
import com.pririvex.compat.ScreenCompat;
import com.pririvex.compat.TextCompat;
import com.pririvex.compat.WidgetCompat;

import net.minecraft.class_429;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the mod's settings button to the options screen. When vanilla's Controls button
 * is found, it becomes one half of an overlaid split button whose other half opens the
 * mod's settings; otherwise a separate button is added at the top left, sized to fit
 * beside the title.
 */
@Mixin(class_429.class)
public abstract class OptionsScreenMixin extends class_437 {

    private static final String BUTTON_KEY = "pririvex.button.options";

    private static final String SHORT_BUTTON_KEY = "pririvex.button.options.short";

    private static final String CONTROLS_KEY = "options.controls";

    private static final int BUTTON_X = 4;

    private static final int BUTTON_Y = 4;

    private static final int BUTTON_HEIGHT = 20;

    private static final int LABEL_PADDING = 12;

    private static final int TITLE_GAP = 6;

    /** Keeps the button usable on narrow GUI widths. */
    private static final int MIN_BUTTON_WIDTH = 40;

    /** Caps the screen width used to find the title's centre. */
    private static final int MIN_GUI_WIDTH = 320;

    private OptionsScreenMixin(final net.minecraft.class_2561 title) {
        super(title);
    }

    /**
     * At TAIL, vanilla's widgets already exist, so the Controls button can be found.
     */
    @Inject(method = "method_25426()V", at = @At("TAIL"), require = 1)
    private void pririvex$addSettingsButton(final CallbackInfo ci) {
        net.minecraft.class_4264 controls = pririvex$findControls();
        if (controls != null) {
            pririvex$splitControls(controls);
            return;
        }
        // Controls absent: add our own button, sized to fit beside the title.
        net.minecraft.class_2561 label = TextCompat.translatable(BUTTON_KEY);
        net.minecraft.class_327 font = ScreenCompat.font();
        // Fixed fallback widths keep the layout computable when no font is available.
        int labelWidth = font == null ? 110 : font.method_27525(label);
        int titleWidth = font == null ? 60 : font.method_27525(method_25440());
        // Example: GUI width 427 is capped to 320, so centre = 160. With a title width of 60,
        // maxWidth = 160 - 30 - 6 - 4 = 120. A label of 110 + 12 = 122 is clamped to 120.
        int centre = Math.min(field_22789, MIN_GUI_WIDTH) / 2;
        int maxWidth = centre - titleWidth / 2 - TITLE_GAP - BUTTON_X;
        // MIN_BUTTON_WIDTH wins over maxWidth, so on tight layouts the button can reach into the
        // title.
        int width = Math.max(MIN_BUTTON_WIDTH, Math.min(labelWidth + LABEL_PADDING, maxWidth));
        net.minecraft.class_4185.class_4241 onPress = button -> {
            GuiBootstrap.ensureInstalled();
            PririVex.get().openSettings();
        };
        method_37063(new net.minecraft.class_4185(BUTTON_X, BUTTON_Y, width, BUTTON_HEIGHT, label, onPress));
    }

    private net.minecraft.class_4264 pririvex$findControls() {
        // Finds vanilla's Controls button by its label.
        String controls = TextCompat.translatable(CONTROLS_KEY).getString();
        for (net.minecraft.class_364 child : method_25396()) {
            if (child instanceof net.minecraft.class_4264
                    && controls.equals(((net.minecraft.class_4264) child).method_25369().getString())) {
                return (net.minecraft.class_4264) child;
            }
        }
        return null;
    }

    /** Turns vanilla's Controls into one half of an overlaid split button. */
    private void pririvex$splitControls(final net.minecraft.class_4264 controls) {
        net.minecraft.class_2561 controlsLabel = controls.method_25369();
        controls.method_25355(TextCompat.empty()); // blank label; the split button draws over it
        // Removed only from the input children; the vanilla button still draws underneath the
        // split button.
        method_25396().remove(controls); // the split button takes its clicks
        CcSplitButton split = new CcSplitButton(WidgetCompat.x(controls),
                WidgetCompat.y(controls), controls.method_25368(), controls.method_25364(),
                controlsLabel, () -> pririvex$press(controls), TextCompat.translatable(SHORT_BUTTON_KEY),
                () -> {
                    GuiBootstrap.ensureInstalled();
                    PririVex.get().openSettings();
                });
        split.overlay(true); // drawn over the vanilla button
        // Follows the vanilla button's current position, so a later move keeps both buttons
        // aligned.
        split.followPosition(() -> WidgetCompat.x(controls), () -> WidgetCompat.y(controls));
        method_37063(split);
    }

    private static void pririvex$press(final net.minecraft.class_4264 button) {
        button.method_25306();
    }

}
