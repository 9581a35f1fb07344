/*
 * Static checks that sort a Blaze3D GpuDevice into OpenGL, Vulkan or VulkanMod device, plus
 * whether VulkanMod is on the classpath.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.systems.GpuDevice;

import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.NeoForgeValidationBridge;

public final class Blaze3dBackends {
  static final String VULKAN_DEVICE = "net.vulkanmod.render.engine.VkGpuDevice";

  private Blaze3dBackends() {
  }

  public static boolean isOpenGl(GpuDevice device) {
    if (device == null)
      return false;
    // A possible NeoForge validation wrapper is unwrapped before the class check, and the backend
    // name serves as the fallback.
    if (NeoForgeValidationBridge.unwrapDevice(device) instanceof GlDevice)
      return true;
    return "OpenGL".equals(device.getBackendName());
  }

  public static boolean isVulkan(GpuDevice device) {
    return device != null && "Vulkan".equals(device.getBackendName());
  }

  public static boolean isVulkanModLoaded() {
    try {
      // Loads without initialising, and any Throwable, including linkage errors, counts as absent.
      Class.forName("net.vulkanmod.vulkan.Renderer", false, Blaze3dBackends.class.getClassLoader());
      return true;
    } catch (Throwable ignored) {
      return false;
    }
  }

  public static boolean isVulkanModDevice(GpuDevice device) {
    // Requires both the Vulkan backend name and this exact device class name.
    return isVulkan(device) && VULKAN_DEVICE.equals(device.getClass().getName());
  }
}
