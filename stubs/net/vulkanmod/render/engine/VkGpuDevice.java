// Stand-in for VulkanMod's device (another renderer, not served here): backend "Vulkan"; its
// textures, views, buffers and passes are plain objects with no GPU behind them.
package net.vulkanmod.render.engine;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.function.Supplier;

/**
 * Reports a fixed backend name and size limit, builds plain texture, view and empty buffer
 * objects, and always returns one shared command encoder.
 */
public final class VkGpuDevice implements GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    @Override
    public String getBackendName() {
        return "Vulkan";
    }

    @Override
    public int getMaxTextureSize() {
        return 16384;
    }

    @Override
    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        return new GpuTexture(usage, label, format, width, height, depthOrLayers, mipLevels);
    }

    @Override
    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    @Override
    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return new GpuBuffer();
    }
}
