// Stand-in for Minecraft's monitor: a GLFW monitor handle and its current mode.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

public final class Monitor {
    private final long monitor;

    public Monitor(long monitor) {
        this.monitor = monitor;
    }

    public long getMonitor() {
        return monitor;
    }

    public VideoMode getCurrentMode() {
        GLFWVidMode mode = GLFW.glfwGetVideoMode(monitor);
        return mode == null ? null : new VideoMode(mode.refreshRate());
    }
}
