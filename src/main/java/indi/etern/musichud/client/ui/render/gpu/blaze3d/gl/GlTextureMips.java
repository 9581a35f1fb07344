/*
 * Builds a full mipmap chain for the OpenGL texture behind a Minecraft AbstractTexture and
 * switches it to mipmapped linear filtering, at most once per GPU texture. Validation wrappers are
 * peeled off to reach the GlTexture, but the outer GpuTexture is the key in two weak sets
 * recording success and failure, so neither outcome is retried and entries disappear once the
 * texture is collected. The caller's 2D texture binding is restored afterwards.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import indi.etern.musichud.MusicHud;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.Blaze3dBackends;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.texture.AbstractTexture;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

/** Makes GL textures fully mip-mapped with trilinear filtering. */
public final class GlTextureMips {
    private static final Logger LOGGER = MusicHud.getLogger(GlTextureMips.class);
    /**
     * Weak keys let released textures drop out of the set without explicit removal.
     */
    private static final Set<GpuTexture> PREPARED = Collections.synchronizedSet(Collections
            .newSetFromMap(new WeakHashMap<>()));
    private static final Set<GpuTexture> FAILED = Collections.synchronizedSet(Collections
            .newSetFromMap(new WeakHashMap<>()));

    private GlTextureMips() {
    }

    public static void enableTrilinear(@Nullable AbstractTexture texture) {
        if (!Blaze3dBackends.isOpenGl(RenderSystem.getDevice())) {
            return;
        }
        GpuTexture gpuTexture = texture == null ? null : texture.getTexture();
        GpuTexture realTexture = gpuTexture == null ? null : NeoForgeValidationBridge.unwrap(gpuTexture);
        // Null, non-GL, closed and already-handled textures are skipped silently.
        if (!(realTexture instanceof GlTexture glTexture) || glTexture.isClosed()
                || PREPARED.contains(gpuTexture) || FAILED.contains(gpuTexture)) {
            return;
        }

        int id = glTexture.glId();
        int previousBinding = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            GlStateManager._bindTexture(id);
            // Old errors are drained so the check after glGenerateMipmap sees only its own result.
            clearGlErrors();
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
            if (GL11.glGetError() != GL11.GL_NO_ERROR) {
                FAILED.add(gpuTexture);
                LOGGER.debug("No mip chain for texture {} ({}x{})", id, glTexture.getWidth(0), glTexture.getHeight(0));
                return;
            }
            // This is floor(log2(larger side)) + 1; for 300x200 the larger side has 9 significant
            // bits, giving 9 levels (300, 150, 75, 37, 18, 9, 4, 2, 1), and max(1, ...) keeps a
            // zero-sized texture at one level.
            int levels = 32 - Integer.numberOfLeadingZeros(
                    Math.max(1, Math.max(glTexture.getWidth(0), glTexture.getHeight(0))));
            // GL_TEXTURE_MAX_LEVEL is the index of the last level, so 8 for the 300-wide example.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, Math.max(0, levels - 1));
            // Asks the wrapping texture for linear, mipmapped filtering; flushModeChanges then
            // pushes those modes to GL while this texture is still bound.
            texture.setFilter(true, true);
            glTexture.flushModeChanges(GL11.GL_TEXTURE_2D);
            PREPARED.add(gpuTexture);
            LOGGER.debug("Trilinear sampling enabled for texture {} ({}x{})",
                    id, glTexture.getWidth(0), glTexture.getHeight(0));
        } catch (RuntimeException exception) {
            // A runtime failure also marks the texture as failed so later calls return early
            // instead of retrying.
            FAILED.add(gpuTexture);
            LOGGER.debug("While generating a mip chain for texture {}", id, exception);
        } finally {
            GlStateManager._bindTexture(previousBinding);
        }
    }

    private static void clearGlErrors() {
        while (GL11.glGetError() != GL11.GL_NO_ERROR) {
        }
    }
}
