// Stand-in for Minecraft's texture: a GPU texture whose filter and clamp it sets.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;

public abstract class AbstractTexture {
    protected final GpuTexture texture;

    protected AbstractTexture(GpuTexture texture) {
        this.texture = texture;
    }

    /**
     * Gives null when built with null, where Minecraft's throws IllegalStateException.
     */
    public GpuTexture getTexture() {
        return texture;
    }

    public void setFilter(boolean blur, boolean mipmap) {
        texture.setTextureFilter(blur ? FilterMode.LINEAR : FilterMode.NEAREST, mipmap);
    }

    public void setClamp(boolean clamp) {
        texture.setAddressMode(clamp ? AddressMode.CLAMP_TO_EDGE : AddressMode.REPEAT);
    }
}
