/*
 * Tests whether the OpenGL driver can render into a 16-bit float RGBA texture by creating a 1x1
 * RGBA16F texture, attaching it to a scratch framebuffer and checking completeness. The answer is
 * cached in a static field after the first OpenGL probe, while non-OpenGL devices get false
 * without touching the cache. Every binding the test changes is put back and the scratch objects
 * are deleted.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import indi.etern.musichud.client.ui.render.gpu.blaze3d.Blaze3dBackends;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

final class GlSupportProbe {
    /**
     * Boxed so that null means "not probed yet", distinct from a cached false; only ever touched
     * on the render thread.
     */
    private static Boolean halfFloatColorBuffer;

    private GlSupportProbe() {
    }

    static boolean supportsHalfFloatColorBuffer(GpuDevice device) {
        RenderSystem.assertOnRenderThread();
        if (!Blaze3dBackends.isOpenGl(device)) {
            return false;
        }
        if (halfFloatColorBuffer != null) {
            return halfFloatColorBuffer;
        }
        boolean supported = false;
        int texture = 0;
        int framebuffer = 0;
        // The caller's texture, draw and read bindings are saved first so the finally block can
        // restore them whatever happens.
        int previousTexture = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        int previousDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int previousRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        try {
            // Pending errors are cleared so that glGetError below reflects only the glTexImage2D
            // call.
            GlStateManager.clearGlErrors();
            texture = GlStateManager._genTexture();
            GlStateManager._bindTexture(texture);
            // A null data buffer allocates storage without uploading anything; an error here means
            // the driver rejects the format outright.
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_RGBA16F, 1, 1, 0,
                    GL11.GL_RGBA, GL30.GL_HALF_FLOAT, (ByteBuffer) null);
            if (GL11.glGetError() == GL11.GL_NO_ERROR) {
                framebuffer = GL30.glGenFramebuffers();
                GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0,
                        GL11.GL_TEXTURE_2D, texture, 0);
                // Creating the texture is not proof enough; only a complete framebuffer shows the
                // format is color-renderable.
                supported = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER)
                        == GL30.GL_FRAMEBUFFER_COMPLETE;
            }
        } catch (RuntimeException | Error ignored) {
            // Any failure while probing means the format is treated as unsupported.
        } finally {
            // Draw and read bindings are restored separately because the probe bound both at once
            // through GL_FRAMEBUFFER.
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, previousDraw);
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, previousRead);
            if (framebuffer != 0) {
                GL30.glDeleteFramebuffers(framebuffer);
            }
            GlStateManager._bindTexture(previousTexture);
            if (texture != 0) {
                GlStateManager._deleteTexture(texture);
            }
        }
        // A failed probe is cached as well, so the test never runs twice.
        halfFloatColorBuffer = supported;
        return supported;
    }
}
