/*
 * Builds render pipelines for the mod's shaders and draws single passes that cover the whole
 * target. pipeline() describes a screen-filling pass whose vertex shader reads no vertex
 * attributes. The static meshPipeline() describes a position-and-texcoord mesh pass, and neither
 * enables depth, culling or blending. draw() binds named samplers and uniform slices, then issues
 * one three-vertex draw into the destination, using a small vertex buffer that is created on first
 * use and kept until close().
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;

final class SceneNativePassRenderer implements AutoCloseable {
    /**
     * Picks the core/fullscreen_flip vertex shader instead of core/fullscreen for every pipeline
     * this instance builds.
     */
    private final boolean flipVertexV;
    private GpuBuffer fullscreenVertices;

    SceneNativePassRenderer(boolean flipVertexV) {
        this.flipVertexV = flipVertexV;
    }

    /**
     * The fragment name also forms the pipeline location, so "blur" yields location pipeline/blur
     * and fragment shader core/blur, both in the music_hud namespace.
     */
    public RenderPipeline.Builder pipeline(String fragment) {
        return RenderPipeline.builder()
                .withLocation(id("pipeline/" + fragment))
                .withVertexShader(id(flipVertexV ? "core/fullscreen_flip" : "core/fullscreen"))
                .withFragmentShader(id("core/" + fragment))
                .withVertexFormat(DefaultVertexFormat.EMPTY, VertexFormat.Mode.TRIANGLES)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withCull(false)
                .withoutBlend();
    }

    /**
     * Uses the same shader name for the vertex and fragment stages and ignores flipVertexV, since
     * it is static.
     */
    public static RenderPipeline.Builder meshPipeline(String shader) {
        return RenderPipeline.builder()
                .withLocation(id("pipeline/" + shader))
                .withVertexShader(id("core/" + shader))
                .withFragmentShader(id("core/" + shader))
                .withVertexFormat(DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.TRIANGLES)
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withCull(false)
                .withoutBlend();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("music_hud", path);
    }

    public void draw(
            RenderPipeline pipeline,
            GpuTextureView destination,
            Map<String, GpuTextureView> textures,
            Map<String, GpuBufferSlice> uniforms
    ) {
        RenderSystem.assertOnRenderThread();
        // Rejects any sampler that is the destination view or another view of the same texture,
        // because the pass would read from the target it writes.
        for (GpuTextureView source : textures.values()) {
            if (source == destination || source.texture() == destination.texture()) {
                throw new IllegalArgumentException("Scene pass cannot sample its own attachment");
            }
        }
        // Created on the first draw and reused afterwards. It only fills vertex slot 0, because
        // the EMPTY vertex format reads no attributes from it.
        if (fullscreenVertices == null) {
            fullscreenVertices = RenderSystem.getDevice().createBuffer(
                    () -> "MusicHud fullscreen",
                    GpuBuffer.USAGE_VERTEX,
                    16
            );
        }
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "MusicHud scene pass", destination, OptionalInt.empty())) {
            pass.setPipeline(pipeline);
            pass.setVertexBuffer(0, fullscreenVertices);
            textures.forEach(pass::bindSampler);
            uniforms.forEach(pass::setUniform);
            // Three vertices without attribute data form one triangle, so the vertex shader must
            // produce the positions itself.
            pass.draw(0, 3);
        }
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        if (fullscreenVertices != null) {
            fullscreenVertices.close();
            // Nulling the field lets a later draw create a fresh buffer.
            fullscreenVertices = null;
        }
    }
}
