/*
 * Checks how targets are allocated and how long they live on each device kind. On GL the
 * half-float allocator gives RGBA16F or RGBA8 storage with one mip level, clamped edges and linear
 * filtering. It falls back to RGBA8 when its probe found no renderable half-float buffer. Under
 * validation targets come wrapped, and a refused allocation leaves no GL texture behind; on Vulkan
 * RGBA16F requests get RGBA8. The last test covers clearing, repeated close and oversized
 * textures.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;

import indi.etern.musichud.TestHost;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.GlHalfFloatAllocator;
import indi.etern.musichud.example.Example;

import java.lang.reflect.Field;

import net.neoforged.neoforge.client.blaze3d.validation.GpuDeviceValidator;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture;
import net.vulkanmod.render.engine.VkGpuDevice;

import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL30;

class SceneTargetsTest {
    @Test
    void openGlTargetsGetTheStorageAsked() throws ReflectiveOperationException {
        BlazeSceneBackend scene = new BlazeSceneBackend(TestHost.use(TestHost.gl()));
        SceneGpuTextureImpl hdr = scene.createTarget("hdr", 8, 4, SceneTextureFormat.RGBA16F);
        SceneGpuTextureImpl ldr = scene.createTarget("ldr", 8, 4, SceneTextureFormat.RGBA8);

        // internalFormat(ldr) leaves ldr bound, so the parameter reads below apply to the ldr
        // texture.
        assertEquals(GL30.GL_RGBA16F, internalFormat(hdr));
        assertEquals(GL11.GL_RGBA8, internalFormat(ldr));
        assertEquals(0, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL));
        assertEquals(GL12.GL_CLAMP_TO_EDGE, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T));
        assertEquals(GL11.GL_LINEAR, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER));
        assertEquals(SceneTextureFormat.RGBA16F, hdr.actualFormat());
        // The byte size is width times height times bytes per texel: 8x4x8 = 256 for RGBA16F and
        // 8x4x4 = 128 for RGBA8.
        assertEquals(8 * 4 * 8, scene.byteSize(hdr));
        assertEquals(8 * 4 * 4, scene.byteSize(ldr));
        hdr.close();
        ldr.close();

        // As on a driver whose probe found no renderable half-float colour buffer.
        Field probed = Class.forName(GlHalfFloatAllocator.class.getPackageName() + ".GlSupportProbe")
                .getDeclaredField("halfFloatColorBuffer");
        // The probe result is a private static field, forced to false by reflection and restored
        // in finally so later tests see the real value.
        probed.setAccessible(true);
        Object found = probed.get(null);
        probed.set(null, false);
        try {
            // With the probe false, a half-float request is stored as RGBA8 and says so in
            // actualFormat.
            SceneTextureAllocator.SceneAllocatedTexture fallback =
                    new GlHalfFloatAllocator(TestHost.gl()).allocate("t", 8, 4, true);
            assertEquals(SceneTextureFormat.RGBA8, fallback.actualFormat());
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, ((GlTexture) fallback.texture()).glId());
            assertEquals(GL11.GL_RGBA8, GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT));
            // This raw allocation has no SceneGpuTextureImpl around it, so its texture is closed
            // directly.
            fallback.texture().close();
        } finally {
            probed.set(null, found);
        }
    }

    @Test
    void validationWrapsTargetsAndFreesRefusedOnes() {
        SceneGpuTextureImpl target = new BlazeSceneBackend(TestHost.use(
                TestHost.validation(GpuDeviceValidator.BLAZE3D_USAGE))).createTarget("t", 4, 4, SceneTextureFormat.RGBA16F);
        // Validation wraps the texture, but the GL storage beneath it is still RGBA16F.
        assertInstanceOf(ValidationGpuTexture.class, target.gpuTexture());
        assertEquals(GL30.GL_RGBA16F, internalFormat(target));
        target.close();

        // A validator that does not know the render-attachment usage refuses the scene usage.
        GlHalfFloatAllocator allocator = new GlHalfFloatAllocator(TestHost.use(
                TestHost.validation(GpuDeviceValidator.BLAZE3D_USAGE & ~GpuTexture.USAGE_RENDER_ATTACHMENT)));
        // A name generated and deleted at once marks where the next GL names begin. After the
        // refused allocation neither that name nor the next is a live texture, so nothing created
        // was left behind.
        int probe = GL11.glGenTextures();
        GL11.glDeleteTextures(probe);
        assertThrows(IllegalArgumentException.class, () -> allocator.allocate("refused", 4, 4, true));
        assertFalse(GL11.glIsTexture(probe) || GL11.glIsTexture(probe + 1));
    }

    @Test
    void otherBackendsAllocateRgba8ThroughTheDevice() {
        BlazeSceneBackend scene = new BlazeSceneBackend(TestHost.use(new VkGpuDevice()));
        SceneGpuTextureImpl target = scene.createTarget("t", 8, 4, SceneTextureFormat.RGBA16F);
        // format keeps the request, while actualFormat and byteSize reflect RGBA8: 8x4x4 = 128
        // bytes.
        assertEquals(SceneTextureFormat.RGBA16F, target.format());
        assertEquals(SceneTextureFormat.RGBA8, target.actualFormat());
        assertEquals(8 * 4 * 4, scene.byteSize(target));
        assertNull(Example.glTexture(target.gpuTexture()));
    }

    @Test
    void targetsClearCheckTheirSizeAndCloseOnce() {
        BlazeSceneBackend scene = new BlazeSceneBackend(TestHost.use(TestHost.gl()));
        SceneGpuTextureImpl target = scene.createTarget("t", 4, 4, SceneTextureFormat.RGBA16F);
        // The cleared colour reads back unchanged from the half-float target.
        scene.clear(target, 0x80ff3300);
        assertEquals(0x80ff3300, Example.pixel(target));

        // The second close has no further effect. Afterwards view and clear throw
        // IllegalStateException.
        target.close();
        target.close();
        assertTrue(target.gpuTexture().isClosed());
        assertThrows(IllegalStateException.class, target::view);
        assertThrows(IllegalStateException.class, () -> scene.clear(target, 0));

        VkGpuDevice vulkan = new VkGpuDevice();
        // An allocation one texel wider than the maximum is made directly. The constructor then
        // refuses it with IllegalArgumentException and closes both its view and its texture.
        SceneTextureAllocator.SceneAllocatedTexture big = new BlazeTextureAllocator(vulkan)
                .allocate("big", vulkan.getMaxTextureSize() + 1, 4, false);
        assertThrows(IllegalArgumentException.class,
                () -> new SceneGpuTextureImpl(SceneTextureFormat.RGBA8, big, vulkan.getMaxTextureSize()));
        assertTrue(big.view().isClosed() && big.texture().isClosed());
    }

    /**
     * Binds the target's GL texture to GL_TEXTURE_2D and leaves it bound after reading level 0's
     * internal format.
     */
    private static int internalFormat(SceneGpuTextureImpl target) {
        GlTexture texture = Example.glTexture(target.gpuTexture());
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.glId());
        return GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_INTERNAL_FORMAT);
    }
}
