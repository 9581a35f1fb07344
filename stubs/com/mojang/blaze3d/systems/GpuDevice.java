// Stand-in for Minecraft's Blaze3D render device (the host is not served here).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.function.Supplier;

/**
 * Only part of Blaze3D's device interface, which also declares close.
 */
public interface GpuDevice {
    String getBackendName();

    int getMaxTextureSize();

    GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height,
                             int depthOrLayers, int mipLevels);

    GpuTextureView createTextureView(GpuTexture texture);

    CommandEncoder createCommandEncoder();

    GpuBuffer createBuffer(Supplier<String> label, int usage, int size);
}
