/*
 * Checks the pass layer: how pipelines are named and built, what a scene draw records, and how
 * SceneTextureAdapters turns references into views and textures. Draws run on the GL host and are
 * inspected through the last pass of a fresh command encoder. The reference test runs on the
 * Vulkan device and checks only the identity of views and textures.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import indi.etern.musichud.TestHost;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;
import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

import java.util.Map;

import net.vulkanmod.render.engine.VkGpuDevice;

import org.junit.jupiter.api.Test;

class ScenePassesTest {
    @Test
    void pipelinesAreNamedAfterTheirShaders() {
        // true gives the fullscreen form: a fullscreen_flip vertex shader, the named fragment
        // shader and no vertex attributes.
        RenderPipeline fullscreen = new SceneNativePassRenderer(true).pipeline("blur").build();
        assertEquals("music_hud:pipeline/blur", fullscreen.location().toString());
        assertEquals("music_hud:core/fullscreen_flip", fullscreen.vertexShader().toString());
        assertEquals("music_hud:core/blur", fullscreen.fragmentShader().toString());
        assertSame(DefaultVertexFormat.EMPTY, fullscreen.vertexFormat());

        // A mesh pipeline uses the name for both shaders and takes POSITION_TEX vertices.
        RenderPipeline mesh = SceneNativePassRenderer.meshPipeline("cover").build();
        assertEquals("music_hud:pipeline/cover", mesh.location().toString());
        assertEquals("music_hud:core/cover", mesh.vertexShader().toString());
        assertEquals("music_hud:core/cover", mesh.fragmentShader().toString());
        assertSame(DefaultVertexFormat.POSITION_TEX, mesh.vertexFormat());
    }

    @Test
    void drawsOneTriangleIntoTheDestination() {
        GpuDevice device = TestHost.use(TestHost.gl());
        BlazeSceneBackend scene = new BlazeSceneBackend(device);
        SceneGpuTextureImpl source = scene.createTarget("source", 4, 4, SceneTextureFormat.RGBA8);
        SceneGpuTextureImpl destination = scene.createTarget("destination", 4, 4, SceneTextureFormat.RGBA8);
        ScenePipeline blur = scene.pipeline("blur");
        // A 16-byte slice of a fresh buffer serves as the Params uniform and must reach the pass
        // unchanged.
        GpuBufferSlice params = new GpuBufferSlice(new GpuBuffer(), 0, 16);

        scene.draw(blur, destination, Map.of("InSampler", source), Map.of("Params", params));
        // The pass records the pipeline, the destination view and both maps. It draws one
        // three-vertex triangle and is already closed when draw returns.
        RenderPass pass = device.createCommandEncoder().lastPass();
        assertSame(((VanillaScenePipeline) blur).renderPipeline(), pass.pipeline());
        assertSame(destination.view(), pass.target());
        assertEquals(Map.of("InSampler", source.view()), pass.samplers());
        assertEquals(Map.of("Params", params), pass.uniforms());
        assertEquals(3, pass.vertexCount());
        assertTrue(pass.isClosed());

        // The second draw swaps the roles and still uses the renderer's vertex buffer; closing the
        // backend then closes that buffer.
        GpuBuffer vertices = pass.vertexBuffer();
        scene.draw(blur, source, Map.of("InSampler", destination), Map.of());
        assertSame(vertices, device.createCommandEncoder().lastPass().vertexBuffer());
        scene.close();
        assertTrue(vertices.isClosed());

        // Another view of the destination's texture is the destination too.
        SceneTextureRef sameTexture = SceneTextureAdapters.wrap(device.createTextureView(destination.gpuTexture()));
        // The backend is already closed here, yet both draws fail the sampling check with
        // IllegalArgumentException. The second shows the comparison is by texture, since a second
        // view over the destination's texture is refused too.
        assertThrows(IllegalArgumentException.class,
                () -> scene.draw(blur, destination, Map.of("InSampler", destination), Map.of()));
        assertThrows(IllegalArgumentException.class,
                () -> scene.draw(blur, destination, Map.of("InSampler", sameTexture), Map.of()));
        source.close();
        destination.close();
    }

    @Test
    void referencesGiveTheirViewAndTexture() {
        VkGpuDevice device = TestHost.use(new VkGpuDevice());
        SceneGpuTextureImpl target = new BlazeSceneBackend(device).createTarget("t", 4, 4, SceneTextureFormat.RGBA8);
        GpuTextureView view = device.createTextureView(target.gpuTexture());
        SceneTextureRef wrapped = SceneTextureAdapters.wrap(view);
        // A lambda can act as a BlazeTextureViewRef, here giving the view made above.
        BlazeTextureViewRef blaze = () -> view;
        GpuTexture texture = target.gpuTexture();

        // wrap(null) returns null, whereas texture(null) throws IllegalArgumentException.
        assertNull(SceneTextureAdapters.wrap(null));
        assertSame(view, SceneTextureAdapters.view(wrapped));
        assertSame(view, SceneTextureAdapters.view(blaze));
        // A target gives its own view; after close it still gives its texture, but view throws
        // IllegalStateException.
        assertSame(target.view(), SceneTextureAdapters.view(target));
        assertSame(texture, SceneTextureAdapters.texture(wrapped));
        assertSame(texture, SceneTextureAdapters.texture(blaze));
        target.close();
        assertSame(texture, SceneTextureAdapters.texture(target));
        assertThrows(IllegalStateException.class, () -> SceneTextureAdapters.view(target));
        // A reference of a kind the adapters do not know is refused.
        assertThrows(IllegalArgumentException.class, () -> SceneTextureAdapters.view(new SceneTextureRef() {
        }));
        assertThrows(IllegalArgumentException.class, () -> SceneTextureAdapters.texture(null));
    }
}
