/*
 * Checks Blaze3dBackends' backend detection and NeoForgeValidationBridge's unwrapping against four
 * devices: the GL device, a NeoForge validation device over it, a VulkanMod device, and a
 * validation wrapper over that Vulkan device. The first test pins which checks see through the
 * validation wrapper: isOpenGl and isVulkan do, isVulkanModDevice does not, and every check is
 * false for null. The second test shows that unwrapping removes only validation layers, even when
 * two are stacked. It also shows that wrap adds a layer for a validation device, passes the
 * texture through for the GL device, and throws for a Vulkan device.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import indi.etern.musichud.TestHost;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.Blaze3dBackends;

import net.neoforged.neoforge.client.blaze3d.validation.GpuDeviceValidator;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuDevice;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture;
import net.vulkanmod.render.engine.VkGpuDevice;

import org.junit.jupiter.api.Test;

class BackendsTest {
    @Test
    void detectsEachBackend() {
        GlDevice gl = TestHost.gl();
        ValidationGpuDevice validation = TestHost.validation(GpuDeviceValidator.BLAZE3D_USAGE);
        VkGpuDevice vulkan = new VkGpuDevice();
        // Reports Vulkan through the wrapper, but is not VulkanMod's device class.
        ValidationGpuDevice wrappedVulkan = new ValidationGpuDevice(vulkan, null);

        assertTrue(Blaze3dBackends.isOpenGl(gl) && Blaze3dBackends.isOpenGl(validation));
        // A Vulkan device is not OpenGL even behind the validation wrapper, and null counts as
        // neither backend.
        assertFalse(Blaze3dBackends.isOpenGl(vulkan) || Blaze3dBackends.isOpenGl(wrappedVulkan)
                || Blaze3dBackends.isOpenGl(null));
        assertTrue(Blaze3dBackends.isVulkan(vulkan) && Blaze3dBackends.isVulkanModDevice(vulkan));
        assertFalse(Blaze3dBackends.isVulkan(gl) || Blaze3dBackends.isVulkan(validation)
                || Blaze3dBackends.isVulkan(null));
        // isVulkan looks through the wrapper to the Vulkan device beneath it, while
        // isVulkanModDevice matches only the unwrapped device class.
        assertTrue(Blaze3dBackends.isVulkan(wrappedVulkan));
        assertFalse(Blaze3dBackends.isVulkanModDevice(gl) || Blaze3dBackends.isVulkanModDevice(wrappedVulkan));
        // The test expects VulkanMod to be reported as loaded here, where its device class is
        // present.
        assertTrue(Blaze3dBackends.isVulkanModLoaded());
    }

    @Test
    void bridgeStripsOnlyValidationWrappers() {
        GlDevice gl = TestHost.gl();
        // unwrapDevice below shows that this validation device wraps the very instance TestHost.gl
        // returns.
        ValidationGpuDevice validation = TestHost.validation(GpuDeviceValidator.BLAZE3D_USAGE);
        GpuTexture real = gl.createTexture("real",
                GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT, TextureFormat.RGBA8, 4, 4, 1, 1);
        // Wrapping through a validation device yields a ValidationGpuTexture around real.
        GpuTexture wrapped = NeoForgeValidationBridge.wrap(validation, real);
        GpuTexture plain = new VkGpuDevice().createTexture("plain",
                GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT, TextureFormat.RGBA8, 4, 4, 1, 1);

        assertInstanceOf(ValidationGpuTexture.class, wrapped);
        // Both layers, the extra ValidationGpuTexture and wrapped, come off, so unwrap and
        // unwrapValidation both reach the innermost real texture.
        assertSame(real, NeoForgeValidationBridge.unwrap(new ValidationGpuTexture(wrapped)));
        assertSame(real, NeoForgeValidationBridge.unwrapValidation(new ValidationGpuTexture(wrapped)));
        // A texture with no wrapper comes back as the same object from both unwrap calls.
        assertSame(plain, NeoForgeValidationBridge.unwrap(plain));
        assertSame(plain, NeoForgeValidationBridge.unwrapValidation(plain));
        // Wrapping through the plain GL device adds no layer.
        assertSame(real, NeoForgeValidationBridge.wrap(gl, real));
        // unwrapDevice gives the GL device under the validation one, and passes a plain device
        // through unchanged.
        assertSame(gl, NeoForgeValidationBridge.unwrapDevice(validation));
        assertSame(gl, NeoForgeValidationBridge.unwrapDevice(gl));
        // Wrapping through a Vulkan device throws instead of passing the texture through.
        assertThrows(UnsupportedOperationException.class,
                () -> NeoForgeValidationBridge.wrap(new VkGpuDevice(), real));
        real.close();
    }
}
