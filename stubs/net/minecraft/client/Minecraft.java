// Stand-in for the Minecraft client (the host program): opens the window on the calling thread,
// which becomes the render thread, and installs the OpenGL device.
package net.minecraft.client;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.texture.TextureManager;

import org.lwjgl.glfw.GLFW;

public final class Minecraft {
    private static Minecraft instance;

    private final Window window = new Window(854, 480);
    private final TextureManager textureManager = new TextureManager();

    public Minecraft() {
        RenderSystem.initRenderer(new GlDevice());
        instance = this;
    }

    /** Null until the client has started. */
    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public boolean isWindowActive() {
        return GLFW.glfwGetWindowAttrib(window.getWindow(), GLFW.GLFW_FOCUSED) == GLFW.GLFW_TRUE;
    }
}
