/*
 * Exercises TextureSampling on a real GL texture that is registered under a location in the host's
 * texture manager. It covers lookup by location, how prepareBlit picks the minifying filter from
 * how far a blit shrinks the source, and how ensureLinear sets linear filtering and edge clamp.
 * Each check reads the filter or wrap back from GL, so it tests the state the texture really has,
 * not only the fields on the GpuTexture. Each test closes its GpuTexture at the end, which frees
 * the GL name.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import indi.etern.musichud.TestHost;
import indi.etern.musichud.example.Example;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

class TextureSamplingTest {
    private static final ResourceLocation COVER = ResourceLocation.fromNamespaceAndPath("music_hud", "cover");

    @Test
    void minifiedBlitsGetTrilinearMipsOnce() {
        // Only one mip level is created, so the level-8 storage checked below must come from
        // prepareBlit.
        GpuTexture gpu = TestHost.use(TestHost.gl()).createTexture("cover",
                GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT, TextureFormat.RGBA8, 256, 64, 1, 1);
        AbstractTexture texture = new AbstractTexture(gpu) {
        };
        TestHost.minecraft().getTextureManager().register(COVER, texture);
        // Lookup is by location: a registered texture comes back as the same object, and an
        // unregistered location gives null rather than an exception.
        assertSame(texture, TextureSampling.textureOf(COVER));
        assertNull(TextureSampling.textureOf(ResourceLocation.fromNamespaceAndPath("music_hud", "missing")));

        // 256 texels into 220 px, or into 60 px at pixel scale 4, is under 1.25x.
        TextureSampling.prepareBlit(COVER, 256, 64, 256, 64, 220, 60, 1.0F);
        TextureSampling.prepareBlit(COVER, 256, 64, 256, 64, 60, 15, 4.0F);
        // Neither shrink is enough to change the filter: 256 / 220 ≈ 1.16, and 256 / (60 × 4) ≈
        // 1.07.
        assertEquals(GL11.GL_NEAREST, Example.texParameter(gpu, GL11.GL_TEXTURE_MIN_FILTER));

        // 256 texels into 100 px is a 2.56x shrink, which is over the threshold, so trilinear
        // mipmaps are switched on.
        TextureSampling.prepareBlit(COVER, 256, 64, 256, 64, 100, 25, 1.0F);
        assertEquals(GL11.GL_LINEAR_MIPMAP_LINEAR, Example.texParameter(gpu, GL11.GL_TEXTURE_MIN_FILTER));
        // log2(256) = 8, so the chain runs down to the level where 256 >> 8 = 1 texel wide.
        assertEquals(8, Example.texParameter(gpu, GL12.GL_TEXTURE_MAX_LEVEL));
        // Reads whatever is bound to GL_TEXTURE_2D, so this relies on the cover texture still
        // being bound after the calls above.
        assertEquals(1, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 8, GL11.GL_TEXTURE_WIDTH));

        // The texture's own filter is set back to nearest without mipmaps. The same 2.56x blit
        // then keeps GL_NEAREST, so prepareBlit upgrades a texture only once and does not override
        // a later choice.
        texture.setFilter(false, false);
        TextureSampling.prepareBlit(COVER, 256, 64, 256, 64, 100, 25, 1.0F);
        assertEquals(GL11.GL_NEAREST, Example.texParameter(gpu, GL11.GL_TEXTURE_MIN_FILTER));
        gpu.close();
    }

    @Test
    void ensureLinearSetsFilterAndClampOnce() {
        GpuTexture gpu = TestHost.use(TestHost.gl()).createTexture("icon",
                GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT, TextureFormat.RGBA8, 4, 4, 1, 1);
        AbstractTexture texture = new AbstractTexture(gpu) {
        };
        // A null texture must be accepted without throwing.
        TextureSampling.ensureLinear(null);
        TextureSampling.ensureLinear(texture);
        assertEquals(GL11.GL_LINEAR, Example.texParameter(gpu, GL11.GL_TEXTURE_MIN_FILTER));
        assertEquals(GL12.GL_CLAMP_TO_EDGE, Example.texParameter(gpu, GL11.GL_TEXTURE_WRAP_S));

        // After the texture's own clamp is turned off, a second ensureLinear leaves REPEAT, so it
        // also applies its settings only once per texture.
        texture.setClamp(false);
        TextureSampling.ensureLinear(texture);
        assertEquals(GL11.GL_REPEAT, Example.texParameter(gpu, GL11.GL_TEXTURE_WRAP_S));
        gpu.close();
    }
}
