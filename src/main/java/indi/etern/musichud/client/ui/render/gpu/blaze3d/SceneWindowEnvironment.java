/*
 * Keeps a static snapshot of the game window's state for diagnostic text. Each sample() reads the
 * focus, iconified and fullscreen flags, framebuffer size, GUI scale, monitor and refresh rate.
 * From the second call on, it also counts how often focus, monitor or size changed since the
 * previous snapshot. beginWindow() zeroes those counters, so describe() reports changes since the
 * last reset.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.platform.Monitor;
import com.mojang.blaze3d.platform.VideoMode;
import com.mojang.blaze3d.platform.Window;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class SceneWindowEnvironment {
    /**
     * Maps native monitor handles to small indexes in first-seen order. Entries are never removed,
     * so a monitor keeps its index for as long as the class is loaded.
     */
    private static final Map<Long, Integer> MONITOR_INDEXES = new HashMap<>();

    private static boolean sampled;
    private static boolean focused;
    private static boolean iconified;
    private static boolean fullscreen;
    /**
     * Holds -1 when no monitor was found or before the first sample.
     */
    private static int monitorIndex = -1;
    private static int refreshRate = -1;
    private static int framebufferWidth;
    private static int framebufferHeight;
    private static int guiScale;

    private static int focusChanges;
    private static int monitorChanges;
    private static int sizeChanges;

    private SceneWindowEnvironment() {
    }

    public static void sample() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) return;
        Window window = minecraft.getWindow();
        if (window == null) return;
        Monitor monitor = window.findBestMonitor();
        boolean nowFocused = minecraft.isWindowActive();
        boolean nowIconified = window.isIconified();
        boolean nowFullscreen = window.isFullscreen();
        int nowWidth = window.getWidth();
        int nowHeight = window.getHeight();
        int nowScale = window.getGuiScale();
        int nowMonitor = monitorIndex(monitor);
        int nowRefresh = refreshRate(monitor);

        // Skipped on the first sample so the initial default fields are not counted as changes.
        if (sampled) {
            if (nowFocused != focused) focusChanges++;
            if (nowMonitor != monitorIndex) monitorChanges++;
            // A width, height and GUI-scale change seen in the same sample counts as one change.
            if (nowWidth != framebufferWidth || nowHeight != framebufferHeight || nowScale != guiScale) {
                sizeChanges++;
            }
        }

        sampled = true;
        focused = nowFocused;
        iconified = nowIconified;
        fullscreen = nowFullscreen;
        framebufferWidth = nowWidth;
        framebufferHeight = nowHeight;
        guiScale = nowScale;
        monitorIndex = nowMonitor;
        refreshRate = nowRefresh;
    }

    /**
     * With focus, monitor 0 at 60 Hz, a 1920x1080 framebuffer at scale 2 and one monitor switch,
     * this gives " | env: focus=1 icon=0 full=0 mon=0 hz=60 fb=1920x1080@2 chg=0/1/0".
     */
    public static String describe() {
        return " | env: focus=" + (focused ? 1 : 0)
                + " icon=" + (iconified ? 1 : 0)
                + " full=" + (fullscreen ? 1 : 0)
                + " mon=" + monitorIndex
                + " hz=" + refreshRate
                + " fb=" + framebufferWidth + "x" + framebufferHeight + "@" + guiScale
                + " chg=" + focusChanges + "/" + monitorChanges + "/" + sizeChanges;
    }

    public static void beginWindow() {
        focusChanges = 0;
        monitorChanges = 0;
        sizeChanges = 0;
    }

    private static int monitorIndex(Monitor monitor) {
        if (monitor == null) return -1;
        long handle = monitor.getMonitor();
        Integer known = MONITOR_INDEXES.get(handle);
        if (known != null) return known;
        // The map size before insertion is the next index. The first monitor seen gets 0 and a
        // second gets 1, and returning to the first still gives 0.
        int index = MONITOR_INDEXES.size();
        MONITOR_INDEXES.put(handle, index);
        return index;
    }

    private static int refreshRate(Monitor monitor) {
        if (monitor == null) return -1;
        VideoMode mode = monitor.getCurrentMode();
        // Gives -1 when the monitor reports no current video mode.
        return mode == null ? -1 : mode.getRefreshRate();
    }
}
