// Stand-in for Blaze3D's command encoder: opens render passes, clearing the target first when a
// colour is given.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.OptionalInt;
import java.util.function.Supplier;

public class CommandEncoder {
    private RenderPass lastPass;

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView target, OptionalInt clearColor) {
        RenderSystem.assertOnRenderThread();
        clearColor.ifPresent(argb -> clear(target, argb));
        lastPass = new RenderPass(target);
        return lastPass;
    }

    /** A device with no GPU behind it has nothing to clear. */
    protected void clear(GpuTextureView target, int argb) {
    }

    /** The host's view of the pass opened last. */
    public RenderPass lastPass() {
        return lastPass;
    }
}
