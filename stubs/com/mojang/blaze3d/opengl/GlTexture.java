// Stand-in for Blaze3D's OpenGL texture: a GL texture name, freed on close.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

public class GlTexture extends GpuTexture {
    protected final int id;

    /**
     * Public here, where Blaze3D's GlTexture constructor is protected.
     */
    public GlTexture(int usage, String label, TextureFormat format, int width, int height, int depthOrLayers,
                     int mipLevels, int id) {
        super(usage, label, format, width, height, depthOrLayers, mipLevels);
        this.id = id;
    }

    public int glId() {
        return id;
    }

    /** Applies changed sampling modes to the texture bound at target. */
    public void flushModeChanges(int target) {
        if (!modesDirty) {
            return;
        }
        GlStateManager._texParameter(target, GL11.GL_TEXTURE_WRAP_S, wrap(addressModeU));
        GlStateManager._texParameter(target, GL11.GL_TEXTURE_WRAP_T, wrap(addressModeV));
        boolean linear = minFilter == FilterMode.LINEAR;
        int min = useMipmaps ? (linear ? GL11.GL_LINEAR_MIPMAP_LINEAR : GL11.GL_NEAREST_MIPMAP_LINEAR)
                : (linear ? GL11.GL_LINEAR : GL11.GL_NEAREST);
        GlStateManager._texParameter(target, GL11.GL_TEXTURE_MIN_FILTER, min);
        GlStateManager._texParameter(target, GL11.GL_TEXTURE_MAG_FILTER,
                magFilter == FilterMode.LINEAR ? GL11.GL_LINEAR : GL11.GL_NEAREST);
        modesDirty = false;
    }

    private static int wrap(AddressMode mode) {
        return mode == AddressMode.REPEAT ? GL11.GL_REPEAT : GL12.GL_CLAMP_TO_EDGE;
    }

    /**
     * Deletes only the GL texture, where Blaze3D's GlTexture also deletes the framebuffers it
     * cached for this texture.
     */
    @Override
    public void close() {
        if (!isClosed()) {
            GlStateManager._deleteTexture(id);
        }
        super.close();
    }
}
