/*
 * Provides one lazily created client for every test class. It remembers the GL device that
 * construction installed, so tests can reinstall that device after another has replaced it. The
 * fields are static and unsynchronised, so all calls must come from the same thread, which becomes
 * the render thread.
 */
package indi.etern.musichud;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.blaze3d.validation.GpuDeviceValidator;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuDevice;

/**
 * Starts the stand-in client once, on the test thread, which becomes the render thread.
 */
public final class TestHost {
    private static Minecraft minecraft;
    private static GlDevice gl;

    private TestHost() {
    }

    public static Minecraft minecraft() {
        if (minecraft == null) {
            minecraft = new Minecraft();
            // Captured right after construction, while the client's own GL device is still the one
            // installed.
            gl = (GlDevice) RenderSystem.getDevice();
        }
        return minecraft;
    }

    public static GlDevice gl() {
        minecraft();
        return gl;
    }

    public static ValidationGpuDevice validation(int definedUsage) {
        // definedUsage sets which usage bits the validator knows; with a bit cleared, textures
        // that ask for that usage are refused.
        return new ValidationGpuDevice(gl(), new GpuDeviceValidator(definedUsage));
    }

    /** Installs the device as the host's, as NeoForge or VulkanMod would. */
    public static <T extends GpuDevice> T use(T device) {
        minecraft();
        // The client is created first because constructing it installs its GL device, which could
        // otherwise replace the device installed here.
        RenderSystem.initRenderer(device);
        return device;
    }
}
