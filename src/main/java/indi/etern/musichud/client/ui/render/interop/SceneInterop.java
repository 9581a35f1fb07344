/*
 * Exports a scene texture to Arc3D by wrapping its GL texture name and level 0 size in an Image.
 * The Image refers to the name without owning it, so the scene texture has to stay open while the
 * export is in use.
 */
package indi.etern.musichud.client.ui.render.interop;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;

import icyllis.arc3d.sketch.Image;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneTextureAdapters;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.NeoForgeValidationBridge;

import org.jetbrains.annotations.Nullable;

public final class SceneInterop {
    private SceneInterop() {
    }

    /**
     * Null for a closed texture or one with no GL texture behind it.
     */
    @Nullable
    public static InteropTarget exportTexture(SceneGpuTexture texture, InteropUsage usage) {
        // A closed target gives null rather than an image over a deleted GL name.
        if (texture.isClosed()) {
            return null;
        }
        // Unwrapping first lets validated GL textures export; textures that are not GlTexture,
        // such as Vulkan ones, give null.
        GpuTexture real = NeoForgeValidationBridge.unwrap(SceneTextureAdapters.texture(texture));
        if (!(real instanceof GlTexture glTexture)) {
            return null;
        }
        return new InteropTarget(new Image(glTexture.glId(), glTexture.getWidth(0), glTexture.getHeight(0)));
    }
}
