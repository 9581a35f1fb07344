/*
 * Defers GPU closes to the render thread: any thread may queue a close, and the render thread
 * drains the queue at frame end.
 */
package indi.etern.musichud.client.ui.render.gpu;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Closes that must wait for the render thread: queued from any thread, run at the frame's end.
 */
public final class SceneRetirement {
    private static final Queue<Runnable> RETIRED = new ConcurrentLinkedQueue<>();

    private SceneRetirement() {
    }

    public static void retire(Runnable close) {
        RETIRED.add(close);
    }

    public static void runRetired() {
        RenderSystem.assertOnRenderThread();
        // Polling runs until the queue is empty, so closes queued during the drain also run in
        // this call. A close that throws stops the drain and leaves the rest queued.
        for (Runnable close = RETIRED.poll(); close != null; close = RETIRED.poll()) {
            close.run();
        }
    }
}
