// Stand-in for Blaze3D's OpenGL device, on the GL context current on the render thread: real GL
// textures, and a pass's clear colour really clears its target. Drawing is not rebuilt.
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.function.Supplier;

import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlDevice implements GpuDevice {
    private final int maxTextureSize = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
    private final CommandEncoder encoder = new CommandEncoder() {
        @Override
        protected void clear(GpuTextureView target, int argb) {
            GpuTexture texture = target.texture();
            while (texture instanceof ValidationGpuTexture validation) {
                texture = validation.getRealTexture();
            }
            int previous = GL11.glGetInteger(GL30.GL_FRAMEBUFFER_BINDING);
            int framebuffer = GL30.glGenFramebuffers();
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D,
                    ((GlTexture) texture).glId(), 0);
            GL11.glClearColor((argb >> 16 & 255) / 255F, (argb >> 8 & 255) / 255F, (argb & 255) / 255F,
                    (argb >>> 24) / 255F);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
            GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, previous);
            GL30.glDeleteFramebuffers(framebuffer);
        }
    };

    @Override
    public String getBackendName() {
        return "OpenGL";
    }

    @Override
    public int getMaxTextureSize() {
        return maxTextureSize;
    }

    /** RGBA8 storage for every level asked. */
    @Override
    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        int id = GlStateManager._genTexture();
        int previous = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        GlStateManager._bindTexture(id);
        for (int level = 0; level < mipLevels; level++) {
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA8, Math.max(1, width >> level),
                    Math.max(1, height >> level), 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, null);
        }
        GlStateManager._bindTexture(previous);
        return new GlTexture(usage, label, format, width, height, depthOrLayers, mipLevels, id);
    }

    @Override
    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    @Override
    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    /**
     * This stub returns an empty buffer and ignores label, usage and size, whereas Blaze3D's GL
     * device allocates a GL buffer of that size.
     */
    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer();
    }
}
