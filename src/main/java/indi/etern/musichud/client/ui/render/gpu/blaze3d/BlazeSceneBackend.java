/*
 * Creates scene targets and runs fullscreen scene passes on one Blaze3D device. OpenGL devices
 * allocate through GlHalfFloatAllocator and all others through BlazeTextureAllocator, which on
 * Vulkan gives RGBA8 even when RGBA16F is asked. Each allocation is wrapped in SceneGpuTextureImpl
 * together with the device's maximum texture size. Draws turn every SceneTextureRef into a view
 * through SceneTextureAdapters before handing them to the shared pass renderer. Callers own the
 * targets, and close releases only the renderer.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.GlHalfFloatAllocator;
import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;
import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scene targets and passes on one device, with the allocator its backend calls for.
 */
public final class BlazeSceneBackend implements AutoCloseable {
    private final GpuDevice device;
    private final SceneTextureAllocator allocator;
    /**
     * One renderer serves every pipeline and draw, so its vertex buffer is reused across draws.
     * Passing true would give pipelines with the fullscreen_flip vertex shader; this backend
     * passes false.
     */
    private final SceneNativePassRenderer passes = new SceneNativePassRenderer(false);

    public BlazeSceneBackend(GpuDevice device) {
        this.device = device;
        // The allocator is chosen once, so a backend keeps its choice even if another device is
        // installed later.
        this.allocator = Blaze3dBackends.isOpenGl(device) ? new GlHalfFloatAllocator(device)
                : new BlazeTextureAllocator(device);
    }

    public SceneGpuTextureImpl createTarget(String label, int width, int height, SceneTextureFormat format) {
        boolean halfFloat = format == SceneTextureFormat.RGBA16F;
        // The maximum texture size lets SceneGpuTextureImpl refuse an oversized allocation and
        // free it.
        return new SceneGpuTextureImpl(format, allocator.allocate(label, width, height, halfFloat),
                device.getMaxTextureSize());
    }

    public void clear(SceneGpuTextureImpl target, int argb) {
        target.clear(argb);
    }

    public long byteSize(SceneGpuTextureImpl target) {
        return target.byteSize();
    }

    public ScenePipeline pipeline(String fragment) {
        // Each call builds a new RenderPipeline located at music_hud:pipeline/ followed by the
        // fragment name.
        return new VanillaScenePipeline(fragment, passes.pipeline(fragment).build());
    }

    public void draw(ScenePipeline pipeline, SceneTextureRef destination, Map<String, SceneTextureRef> sources,
                     Map<String, GpuBufferSlice> uniforms) {
        // A LinkedHashMap keeps the samplers in the order given. Converting a closed target throws
        // IllegalStateException before any pass starts.
        Map<String, GpuTextureView> views = new LinkedHashMap<>();
        sources.forEach((name, source) -> views.put(name, SceneTextureAdapters.view(source)));
        // Because of the cast, only pipelines from this class's pipeline method are accepted; any
        // other ScenePipeline fails with ClassCastException.
        passes.draw(((VanillaScenePipeline) pipeline).renderPipeline(), SceneTextureAdapters.view(destination),
                views, uniforms);
    }

    @Override
    public void close() {
        // Closes the renderer along with its shared vertex buffer; targets created here stay open.
        passes.close();
    }
}
