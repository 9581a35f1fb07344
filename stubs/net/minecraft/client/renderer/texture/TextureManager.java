// Stand-in for Minecraft's texture manager: the textures the host registered, by location.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        textures.put(location, texture);
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        AbstractTexture texture = textures.get(location);
        // Throws on an unregistered location, whereas Minecraft's manager loads a SimpleTexture
        // instead.
        if (texture == null) {
            throw new IllegalStateException("Missing texture: " + location);
        }
        return texture;
    }
}
