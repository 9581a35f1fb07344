/*
 * Creates single-level color textures for scene rendering, using 16-bit float RGBA only when the
 * caller prefers it and the device passed the half-float probe, and 8-bit RGBA otherwise. Each
 * texture is built as a native GL texture and given clamped linear sampling. It is then wrapped
 * for NeoForge validation when the device is such a wrapper, and returned with a view and the
 * format it really has.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;

import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneTextureAllocator;

/** Allocates scene attachments as one-level OpenGL GL_TEXTURE_2D objects. */
public final class GlHalfFloatAllocator implements SceneTextureAllocator {
    /**
     * Both usage flags are set because a scene texture is drawn into as a render target and then
     * sampled by later passes.
     */
    private static final int USAGE = GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT;
    private final GpuDevice device;
    private final boolean supported;

    public GlHalfFloatAllocator(GpuDevice device) {
        this.device = device;
        // The probe runs once per allocator, here in the constructor, which must therefore be
        // called on the render thread.
        this.supported = GlSupportProbe.supportsHalfFloatColorBuffer(device);
    }

    @Override
    public SceneAllocatedTexture allocate(String label, int width, int height, boolean preferHalfFloat) {
        // Half-float is only allocated where the probe found it renderable; RGBA8 is used otherwise.
        boolean halfFloat = preferHalfFloat && supported;
        SceneNativeTexture nativeTexture = SceneNativeTexture.create(USAGE, label, width, height, halfFloat);
        try {
            nativeTexture.setAddressMode(AddressMode.CLAMP_TO_EDGE);
            nativeTexture.setTextureFilter(FilterMode.LINEAR, false);
            // SceneNativeTexture ignores the target argument and always binds GL_TEXTURE_2D
            // itself, so 0 is enough here.
            nativeTexture.flushModeChanges(0);
            GpuTexture texture = NeoForgeValidationBridge.wrap(device, nativeTexture);
            return new SceneAllocatedTexture(
                    texture,
                    device.createTextureView(texture),
                    halfFloat ? SceneTextureFormat.RGBA16F : SceneTextureFormat.RGBA8);
        } catch (RuntimeException | Error exception) {
            nativeTexture.close();
            throw exception;
        }
    }

    @Override
    public boolean supportsHalfFloat() {
        return supported;
    }
}
