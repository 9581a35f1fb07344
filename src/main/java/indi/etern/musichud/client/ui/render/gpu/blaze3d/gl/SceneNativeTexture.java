/*
 * A GlTexture subclass that owns a one-level GL_TEXTURE_2D whose storage is allocated directly as
 * RGBA8 or RGBA16F. create allocates the storage and checks that the driver kept the requested
 * format. flushModeChanges writes wrap and filter settings by binding its own id, and both methods
 * restore the caller's 2D binding. Enabling mipmaps is refused because only level 0 exists.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlStateManager;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.TextureFormat;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

final class SceneNativeTexture extends GlTexture {
    private SceneNativeTexture(int usage, String label, int width, int height, int id) {
        // Blaze3D is always told RGBA8, even for half-float storage; the real precision is
        // reported separately through the allocator's SceneTextureFormat.
        super(usage, label, TextureFormat.RGBA8, width, height, 1, 1, id);
    }

    static SceneNativeTexture create(int usage, String label, int width, int height, boolean halfFloat) {
        // The GL name is generated outside the try so the catch block can delete it if any later
        // step fails.
        int id = GlStateManager._genTexture();
        int previousBinding = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        try {
            GlStateManager._bindTexture(id);
            int internalFormat = halfFloat ? GL30.GL_RGBA16F : GL11.GL_RGBA8;
            int type = halfFloat ? GL30.GL_HALF_FLOAT : GL11.GL_UNSIGNED_BYTE;
            GlStateManager._texImage2D(GL11.GL_TEXTURE_2D, 0, internalFormat, width, height, 0,
                    GL11.GL_RGBA, type, null);
            // Capping the maximum level at 0 makes the single level a complete texture, so it can
            // be sampled without any mipmaps.
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
            // The driver may store a different internal format than requested; reading it back
            // catches a silent substitution, such as RGBA16F kept as RGBA8.
            int actualInternalFormat = GlStateManager._getTexLevelParameter(GL11.GL_TEXTURE_2D, 0,
                    GL11.GL_TEXTURE_INTERNAL_FORMAT);
            if (actualInternalFormat != internalFormat) {
                throw new IllegalStateException("Scene texture storage did not retain requested precision");
            }
            return new SceneNativeTexture(usage, label, width, height, id);
        } catch (RuntimeException | Error exception) {
            GlStateManager._deleteTexture(id);
            throw exception;
        } finally {
            GlStateManager._bindTexture(previousBinding);
        }
    }

    @Override
    public void flushModeChanges(int target) {
        // The inherited dirty flag is set by the mode setters; when nothing changed, no GL calls
        // are made.
        if (!modesDirty) {
            return;
        }

        int previousBinding = GL11.glGetInteger(GL11.GL_TEXTURE_BINDING_2D);
        // The target argument is ignored; this texture is always bound to GL_TEXTURE_2D under its
        // own id.
        GlStateManager._bindTexture(id);
        try {
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, toGl(addressModeU));
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, toGl(addressModeV));
            // Only plain LINEAR or NEAREST is written, never a mipmap filter, since the texture
            // has a single level.
            int min = minFilter == FilterMode.LINEAR ? GL11.GL_LINEAR : GL11.GL_NEAREST;
            int mag = magFilter == FilterMode.LINEAR ? GL11.GL_LINEAR : GL11.GL_NEAREST;
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, min);
            GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, mag);
            modesDirty = false;
        } finally {
            GlStateManager._bindTexture(previousBinding);
        }
    }

    private static int toGl(AddressMode addressMode) {
        // Every address mode other than REPEAT maps to clamp-to-edge.
        return addressMode == AddressMode.REPEAT ? GL11.GL_REPEAT : GL12.GL_CLAMP_TO_EDGE;
    }

    @Override
    public void setUseMipmaps(boolean useMipmaps) {
        // Turning mipmaps on throws; turning them off is passed to the parent as usual.
        if (useMipmaps) {
            throw new UnsupportedOperationException("Scene targets have one mip level");
        }
        super.setUseMipmaps(false);
    }
}
