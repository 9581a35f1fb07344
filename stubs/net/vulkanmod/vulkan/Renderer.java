package net.vulkanmod.vulkan;

/** Stand-in for VulkanMod's renderer: only its presence matters, as the sign that VulkanMod is loaded. */
public final class Renderer {
    private Renderer() {
    }
}
