// Stand-in for NeoForge's validation device (the mod loader is not served here): checks texture
// usage and wraps the textures of the device it wraps; everything else passes on.
package net.neoforged.neoforge.client.blaze3d.validation;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.util.function.Supplier;

/**
 * Checks usage before each texture is created on the wrapped device, then wraps the result;
 * wrapGpuTexture ignores its validator argument, and views are built here rather than by the
 * wrapped device.
 */
public class ValidationGpuDevice implements GpuDevice {
    private final GpuDevice realDevice;
    private final GpuDeviceValidator validator;

    public ValidationGpuDevice(GpuDevice realDevice, GpuDeviceValidator validator) {
        this.realDevice = realDevice;
        this.validator = validator;
    }

    public GpuDevice getRealDevice() {
        return realDevice;
    }

    private GpuTexture wrapGpuTexture(GpuTexture texture, GpuDeviceValidator validator) {
        return new ValidationGpuTexture(texture);
    }

    @Override
    public String getBackendName() {
        return realDevice.getBackendName();
    }

    @Override
    public int getMaxTextureSize() {
        return realDevice.getMaxTextureSize();
    }

    @Override
    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        validator.validateTextureUsage(usage);
        return wrapGpuTexture(realDevice.createTexture(label, usage, format, width, height, depthOrLayers,
                mipLevels), validator);
    }

    @Override
    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    @Override
    public CommandEncoder createCommandEncoder() {
        return realDevice.createCommandEncoder();
    }

    @Override
    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        return realDevice.createBuffer(label, usage, size);
    }
}
