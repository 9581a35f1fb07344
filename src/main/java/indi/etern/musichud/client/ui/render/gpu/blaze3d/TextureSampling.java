/*
 * Adjusts how game textures are sampled before they are drawn. prepareBlit() estimates how many
 * texels of a source region fall on each destination pixel. When the image is shrunk far enough,
 * it switches the texture to trilinear mipmapping, but only on OpenGL. ensureLinear() applies
 * linear filtering and edge clamping once per GPU texture.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.GlTextureMips;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class TextureSampling {
    /**
     * Weak keys let an entry disappear once its GpuTexture is no longer reachable, and the
     * synchronized wrapper guards the add in ensureLinear.
     */
    private static final Set<GpuTexture> LINEAR = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>())
    );
    private static final float MINIFY_THRESHOLD = 1.25F;

    private TextureSampling() {
    }

    @Nullable
    public static AbstractTexture textureOf(ResourceLocation location) {
        try {
            // Any RuntimeException from the lookup counts as a missing texture and yields null.
            return Minecraft.getInstance().getTextureManager().getTexture(location);
        } catch (RuntimeException missing) {
            return null;
        }
    }

    public static void prepareBlit(
            ResourceLocation location,
            int sourceWidth,
            int sourceHeight,
            int textureWidth,
            int textureHeight,
            int destinationWidth,
            int destinationHeight,
            float pixelScale
    ) {
        if (destinationWidth <= 0 || destinationHeight <= 0) return;
        AbstractTexture texture = textureOf(location);
        GpuTexture gpu = texture == null ? null : texture.getTexture();
        if (gpu == null) return;
        // Rescales the source region from the declared texture size to the real GPU size. For
        // example, a 512-wide region of a declared 512 texture backed by 1024 texels spans 1024
        // texels. With destinationWidth 200 and pixelScale 2 the limit is 200*2*1.25 = 500, so
        // trilinear is enabled.
        float texelsWide = sourceWidth * gpu.getWidth(0) / (float) Math.max(1, textureWidth);
        float texelsHigh = sourceHeight * gpu.getHeight(0) / (float) Math.max(1, textureHeight);
        // Scales below 1 are raised to 1, so the limit never drops under 1.25 times the
        // destination size.
        float scale = Math.max(1.0F, pixelScale);
        if ((texelsWide >= destinationWidth * scale * MINIFY_THRESHOLD
                || texelsHigh >= destinationHeight * scale * MINIFY_THRESHOLD)
                && Blaze3dBackends.isOpenGl(RenderSystem.getDevice())) {
            GlTextureMips.enableTrilinear(texture);
        }
    }

    public static void ensureLinear(@Nullable AbstractTexture texture) {
        GpuTexture gpu = texture == null ? null : texture.getTexture();
        // add() returns false when the texture was already handled, so the filter and clamp are
        // set only once per GpuTexture.
        if (gpu == null || !LINEAR.add(gpu)) return;
        texture.setFilter(true, false);
        texture.setClamp(true);
    }
}
