/*
 * Owns the mod's one scene backend and runs its per-frame housekeeping. The backend is built on
 * whatever device is installed when the mod is constructed, and it picks its allocator from that
 * device, so the device must be installed before the mod is created.
 */
package indi.etern.musichud;

import com.mojang.blaze3d.systems.RenderSystem;

import indi.etern.musichud.client.ui.render.gpu.SceneRetirement;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.BlazeSceneBackend;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneWindowEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The mod's class that the host calls once its render device exists.
 */
public final class MusicHud {
    private final BlazeSceneBackend scene;

    public MusicHud() {
        scene = new BlazeSceneBackend(RenderSystem.getDevice());
    }

    public BlazeSceneBackend scene() {
        return scene;
    }

    /**
     * Called by the host on the render thread after each frame.
     */
    public void onFrameEnd() {
        // runRetired asserts the render thread, so this must be called there; window sampling
        // comes before the retired closes.
        SceneWindowEnvironment.sample();
        SceneRetirement.runRetired();
    }

    public static Logger getLogger(Class<?> type) {
        return LogManager.getLogger(type);
    }
}
