// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The chat HUD. Every incoming message passes through {@link #method_1812}. Lines are drawn at
 * the bottom left, newest lowest, one per message (no wrapping): the last 10, or 20 while the chat
 * screen is open.
 */
public class class_338 {

    private static final int LINE_HEIGHT = 9;
    private static final int TEXT_X = 4;
    private static final int WIDTH = 320;

    private final class_310 client;
    private final List<class_2561> messages = new ArrayList<>();

    public class_338(class_310 client) {
        this.client = client;
    }

    /** Adds an incoming message. */
    public void method_1812(class_2561 message) {
        // Messages pile up here without limit and are never wrapped; the game drops the oldest
        // past 100 and wraps each one to the chat width.
        messages.add(message);
    }

    public void clear() {
        messages.clear();
    }

    public void render(class_4587 matrices) {
        // Lines stay visible for good in this stub; the game fades them out a few seconds after
        // they arrive unless the chat screen is open.
        int shown = Math.min(messages.size(), client.field_1755 instanceof class_408 ? 20 : 10);
        for (int i = 0; i < shown; i++) {
            int y = lineTop(i);
            class_332.method_25294(matrices, 0, y, WIDTH + TEXT_X * 2, y + LINE_HEIGHT, 0x80000000);
            client.field_1772.drawText(matrices, messages.get(messages.size() - 1 - i), TEXT_X, y + 1,
                    0xFFFFFFFF, true);
        }
    }

    /** The style of the text at GUI ({@code x}, {@code y}); null when there is none. */
    public class_2583 styleAt(double x, double y) {
        int line = (int) Math.floor((bottom() - y) / LINE_HEIGHT);
        if (line < 0 || line >= messages.size() || x < TEXT_X) return null;
        int[] left = {TEXT_X};
        return messages.get(messages.size() - 1 - line).method_27658((style, text) -> {
            int w = client.field_1772.method_1727(text);
            if (x < left[0] + w) return Optional.of(style);
            left[0] += w;
            return Optional.empty();
        }, class_2583.field_24360).orElse(null);
    }

    /**
     * The GUI point in the middle of the first character of {@code part} in the newest message
     * holding it within one styled run; null when no message does.
     */
    public double[] locate(String part) {
        for (int i = 0; i < messages.size(); i++) {
            int line = i;
            int[] left = {TEXT_X};
            Optional<double[]> at = messages.get(messages.size() - 1 - i).method_27658((style, text) -> {
                int index = text.indexOf(part);
                if (index >= 0) {
                    int x = left[0] + client.field_1772.method_1727(text.substring(0, index));
                    return Optional.of(new double[] {x + 2.5, lineTop(line) + LINE_HEIGHT / 2.0});
                }
                left[0] += client.field_1772.method_1727(text);
                return Optional.empty();
            }, class_2583.field_24360);
            if (at.isPresent()) return at.get();
        }
        return null;
    }

    private int bottom() {
        return client.method_22683().method_4502() - 40;
    }

    private int lineTop(int line) {
        return bottom() - (line + 1) * LINE_HEIGHT;
    }
}
