// Stand-in for Blaze3D's RenderSystem: holds the device and the render thread that installed it.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static GpuDevice device;
    private static Thread renderThread;

    private RenderSystem() {
    }

    /** The calling thread, which holds the GL context, becomes the render thread. */
    public static void initRenderer(GpuDevice newDevice) {
        device = newDevice;
        renderThread = Thread.currentThread();
    }

    public static GpuDevice getDevice() {
        // Gives null before initRenderer, whereas Blaze3D's RenderSystem throws
        // IllegalStateException.
        return device;
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }
}
