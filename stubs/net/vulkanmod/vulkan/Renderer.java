// Stand-in for VulkanMod's renderer: only its presence matters, as the sign that VulkanMod is
// loaded.
package net.vulkanmod.vulkan;

/**
 * Private constructor, so never instantiated.
 */
public final class Renderer {
    private Renderer() {
    }
}
