// Stand-in for Minecraft's video mode: the refresh rate GLFW reports.
package com.mojang.blaze3d.platform;

public final class VideoMode {
    private final int refreshRate;

    public VideoMode(int refreshRate) {
        this.refreshRate = refreshRate;
    }

    public int getRefreshRate() {
        return refreshRate;
    }
}
