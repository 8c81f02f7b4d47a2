// Stand-in for Minecraft's TextureManager (not the real game): registered textures by id; other ids load assets/<ns>/<path> from the class path.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }

    /** The texture under id; an unregistered id is read from the class path once, null if it is missing. */
    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, TextureManager::load);
    }

    private static AbstractTexture load(Identifier id) {
        String path = "/assets/" + id.getNamespace() + "/" + id.getPath();
        try (InputStream input = TextureManager.class.getResourceAsStream(path)) {
            if (input == null) return null;
            BufferedImage read = ImageIO.read(input);
            BufferedImage image = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
            image.createGraphics().drawImage(read, 0, 0, null);
            return new AbstractTexture() {
                @Override
                public BufferedImage image() {
                    return image;
                }
            };
        } catch (IOException error) {
            throw new IllegalStateException("Cannot read texture " + path, error);
        }
    }
}
