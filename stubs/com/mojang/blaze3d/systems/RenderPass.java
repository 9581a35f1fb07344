// Stand-in for Blaze3D's render pass: keeps what was bound and how many vertices were drawn; the
// renderer is not rebuilt.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.HashMap;
import java.util.Map;

public class RenderPass implements AutoCloseable {
    private final GpuTextureView target;
    private final Map<String, GpuTextureView> samplers = new HashMap<>();
    private final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    private RenderPipeline pipeline;
    private GpuBuffer vertexBuffer;
    private int vertexCount;
    private boolean closed;

    public RenderPass(GpuTextureView target) {
        this.target = target;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        // Ignores slot and keeps only the latest buffer, whereas Blaze3D's pass keeps one buffer
        // per slot.
        vertexBuffer = buffer;
    }

    public void bindSampler(String name, GpuTextureView view) {
        samplers.put(name, view);
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    public void draw(int firstVertex, int vertexCount) {
        this.vertexCount += vertexCount;
    }

    public GpuTextureView target() {
        return target;
    }

    public Map<String, GpuTextureView> samplers() {
        return samplers;
    }

    public Map<String, GpuBufferSlice> uniforms() {
        return uniforms;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public GpuBuffer vertexBuffer() {
        return vertexBuffer;
    }

    public int vertexCount() {
        return vertexCount;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
