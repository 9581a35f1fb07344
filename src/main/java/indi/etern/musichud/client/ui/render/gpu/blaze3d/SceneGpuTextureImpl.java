/*
 * Owns one scene render target, a GPU texture plus its view, taken over from a
 * SceneTextureAllocator result once its size passes validation. Callers reach the view through
 * view(), fill it with clear() and release both objects with close(), which can be called
 * repeatedly. After closing, view() and clear() throw, while the size and format queries keep
 * answering. Every method that touches the GPU asserts the render thread.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.gpu.SceneGpuTexture;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;

import java.util.OptionalInt;

public final class SceneGpuTextureImpl implements SceneGpuTexture, BlazeTextureViewRef, AutoCloseable {
    private final SceneTextureFormat format;
    private final SceneTextureFormat actualFormat;
    private final GpuTexture texture;
    private final GpuTextureView view;
    private boolean closed;

    /**
     * If the size falls outside 1..maxTextureSize, the allocated view and texture are closed
     * before the throw, so the caller must not close them again. This object takes ownership only
     * when construction succeeds.
     */
    SceneGpuTextureImpl(SceneTextureFormat format, SceneTextureAllocator.SceneAllocatedTexture allocated,
                        int maxTextureSize) {
        RenderSystem.assertOnRenderThread();
        int width = allocated.texture().getWidth(0);
        int height = allocated.texture().getHeight(0);
        if (width < 1 || height < 1 || width > maxTextureSize || height > maxTextureSize) {
            allocated.view().close();
            allocated.texture().close();
            throw new IllegalArgumentException("Invalid scene target size: " + width + "x" + height);
        }
        this.format = format;
        this.actualFormat = allocated.actualFormat();
        this.texture = allocated.texture();
        this.view = allocated.view();
    }

    public GpuTextureView view() {
        if (closed) {
            throw new IllegalStateException("Scene target is closed");
        }
        return view;
    }

    /**
     * Returns the texture without the closed check that view() makes.
     */
    public GpuTexture gpuTexture() {
        return texture;
    }

    void clear(int argb) {
        RenderSystem.assertOnRenderThread();
        if (closed) {
            throw new IllegalStateException("Scene target is closed");
        }
        // Opening the pass with a clear colour and closing it without drawing is what fills the
        // view with argb.
        try (RenderPass ignored = RenderSystem.getDevice().createCommandEncoder()
                .createRenderPass(() -> "MusicHud scene clear", view, OptionalInt.of(argb))) {
            // Clearing is the pass itself.
        }
    }

    @Override
    public int width() {
        return texture.getWidth(0);
    }

    @Override
    public int height() {
        return texture.getHeight(0);
    }

    @Override
    public SceneTextureFormat format() {
        return format;
    }

    @Override
    public SceneTextureFormat actualFormat() {
        return actualFormat;
    }

    /**
     * Pixels take 8 bytes for RGBA16F and 4 for every other actual format, and the product is
     * widened to long before multiplying. A 256x128 RGBA16F target gives 256*128*8 = 262144.
     */
    long byteSize() {
        return (long) width() * height() * (actualFormat == SceneTextureFormat.RGBA16F ? 8L : 4L);
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        RenderSystem.assertOnRenderThread();
        if (closed) {
            return;
        }
        // The flag is set before anything is released, so a second call returns early even if a
        // release below throws. The finally block still closes the texture when closing the view
        // fails.
        closed = true;
        try {
            view.close();
        } finally {
            texture.close();
        }
    }
}
