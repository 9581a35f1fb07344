// Stand-in for Minecraft's window: a hidden GLFW window whose GL context is made current on the
// thread that opens it. The GUI scale is the host's setting.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public final class Window {
    private final long window;
    private int guiScale = 1;

    public Window(int width, int height) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start; is DISPLAY set?");
        }
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        window = GLFW.glfwCreateWindow(width, height, "MusicHud", 0L, 0L);
        if (window == 0L) {
            throw new IllegalStateException("GLFW could not open a GL window");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    public long getWindow() {
        return window;
    }

    /** The primary monitor, or null when there is none. */
    public Monitor findBestMonitor() {
        // Blaze3D's window asks its screen manager for the monitor the window overlaps most; this
        // stub ignores where the window is.
        long monitor = GLFW.glfwGetPrimaryMonitor();
        return monitor == 0L ? null : new Monitor(monitor);
    }

    public boolean isIconified() {
        return GLFW.glfwGetWindowAttrib(window, GLFW.GLFW_ICONIFIED) == GLFW.GLFW_TRUE;
    }

    public boolean isFullscreen() {
        return GLFW.glfwGetWindowMonitor(window) != 0L;
    }

    public int getWidth() {
        int[] width = new int[1];
        GLFW.glfwGetFramebufferSize(window, width, null);
        return width[0];
    }

    public int getHeight() {
        int[] height = new int[1];
        GLFW.glfwGetFramebufferSize(window, null, height);
        return height[0];
    }

    public int getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }
}
