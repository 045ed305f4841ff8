// Stand-in of the game (not its code): written from the mod's callers.
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * GUI drawing into the client's current frame: GUI coordinates go through the pose and then the
 * GUI scale; the scissor of {@link RenderSystem} clips. Without a client or a frame nothing is drawn.
 */
public final class class_332 {

    private static final Map<class_2960, BufferedImage> TEXTURES = new HashMap<>();

    /** Set, the next draw call throws, as a broken render state would (runner-facing). */
    public static boolean failNextDraw;

    private class_332() {}

    /** Fills the rectangle between the two corners with an ARGB colour, blended over what is there. */
    public static void method_25294(class_4587 matrices, int x0, int y0, int x1, int y1, int argb) {
        draw(matrices, g -> {
            g.setColor(new Color(argb, true));
            g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
        });
    }

    /**
     * Draws the {@code regionW} x {@code regionH} region at ({@code u}, {@code v}) of the shader
     * texture (a {@code texW} x {@code texH} image) scaled into the {@code w} x {@code h} box at
     * ({@code x}, {@code y}), tinted by the shader colour.
     */
    public static void method_25293(class_4587 matrices, int x, int y, int w, int h, float u, float v,
                                    int regionW, int regionH, int texW, int texH) {
        BufferedImage texture = texture(RenderSystem.getShaderTexture(0));
        double sx = texture.getWidth() / (double) texW;
        double sy = texture.getHeight() / (double) texH;
        BufferedImage tinted = tint(texture, RenderSystem.getShaderColor());
        draw(matrices, g -> g.drawImage(tinted, x, y, x + w, y + h,
                (int) Math.round(u * sx), (int) Math.round(v * sy),
                (int) Math.round((u + regionW) * sx), (int) Math.round((v + regionH) * sy), null));
    }

    /** Runs {@code op} on the frame, transformed by the GUI scale and the pose, clipped by the scissor. */
    static void draw(class_4587 matrices, Consumer<Graphics2D> op) {
        if (failNextDraw) {
            failNextDraw = false;
            throw new IllegalStateException("the render state is broken");
        }
        class_310 client = class_310.method_1551();
        BufferedImage frame = client == null ? null : client.frame;
        if (frame == null) return;
        Graphics2D g = frame.createGraphics();
        try {
            int[] box = RenderSystem.getScissor();
            if (box != null) g.setClip(box[0], frame.getHeight() - box[1] - box[3], box[2], box[3]);
            // The game's inverting blend is only imitated by XOR drawing here: white still inverts
            // what is under it, but other colours come out as a bitwise XOR rather than the game's
            // blend.
            if (RenderSystem.getBlendSource() == GlStateManager.class_4535.ONE_MINUS_DST_COLOR) {
                g.setXORMode(Color.BLACK);
            }
            double scale = client.method_22683().method_4495();
            g.scale(scale, scale);
            g.transform(matrices.pose());
            op.accept(g);
        } finally {
            g.dispose();
        }
    }

    /** The texture at {@code assets/<namespace>/<path>} on the class path, or a checker when missing. */
    static synchronized BufferedImage texture(class_2960 id) {
        return TEXTURES.computeIfAbsent(id == null ? new class_2960("missing") : id, key -> {
            String path = "assets/" + key.getNamespace() + "/" + key.getPath();
            try (InputStream in = class_332.class.getClassLoader().getResourceAsStream(path)) {
                BufferedImage image = in == null ? null : ImageIO.read(in);
                if (image != null) return image;
            } catch (IOException e) {
                System.err.println("Could not read texture " + path + ": " + e);
            }
            BufferedImage missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < 256; i++) {
                missing.setRGB(i % 16, i / 16, ((i % 16 < 8) == (i / 16 < 8)) ? 0xFFF800F8 : 0xFF000000);
            }
            return missing;
        });
    }

    private static BufferedImage tint(BufferedImage image, float[] color) {
        if (color[0] == 1f && color[1] == 1f && color[2] == 1f && color[3] == 1f) return image;
        BufferedImage argb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.getGraphics().drawImage(image, 0, 0, null);
        return new RescaleOp(color, new float[4], null).filter(argb, null);
    }
}
