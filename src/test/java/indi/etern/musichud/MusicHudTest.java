/*
 * Checks that the mod's startup and frame-end work fit together on the GL host. It covers window
 * sampling with its change counters, and shows that discarded exports close only when onFrameEnd
 * runs retired closes. The tests run in a fixed order because the window counters are shared
 * static state, and the first test must take the run's first sample.
 */
package indi.etern.musichud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.Window;

import icyllis.arc3d.sketch.Image;

import indi.etern.musichud.client.ui.render.gpu.PublishedSceneTexture;
import indi.etern.musichud.client.ui.render.gpu.SceneRetirement;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneGpuTextureImpl;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneWindowEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The only tests that sample the window, so the first sample of the run is the one in order 1.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MusicHudTest {
    @Test
    @Order(1)
    void windowChangesCountFromTheSecondSample() {
        // The first sample only records a baseline, so scale 3 shows in fb= but adds no change.
        Window window = TestHost.minecraft().getWindow();
        window.setGuiScale(3);
        SceneWindowEnvironment.sample();
        assertEquals(" | env: focus=0 icon=0 full=0 mon=0 hz=" + window.findBestMonitor().getCurrentMode()
                .getRefreshRate() + " fb=854x480@3 chg=0/0/0", SceneWindowEnvironment.describe());

        // A different scale on the next sample raises the third counter to 1. beginWindow then
        // resets the counters but keeps the recorded scale.
        window.setGuiScale(2);
        SceneWindowEnvironment.sample();
        assertTrue(SceneWindowEnvironment.describe().endsWith("fb=854x480@2 chg=0/0/1"));
        SceneWindowEnvironment.beginWindow();
        assertTrue(SceneWindowEnvironment.describe().endsWith("@2 chg=0/0/0"));
    }

    @Test
    @Order(2)
    void startJoinsTheSceneLayerAndItsFrameEnd() throws Exception {
        TestHost.use(TestHost.gl());
        MusicHud mod = new MusicHud();
        SceneGpuTextureImpl target = mod.scene().createTarget("hud", 8, 8, SceneTextureFormat.RGBA16F);
        assertEquals(SceneTextureFormat.RGBA16F, target.actualFormat());
        PublishedSceneTexture published = new PublishedSceneTexture();
        published.publish(target);
        Image image = published.image();

        // discard clears the published texture at once but only queues the image's close, so the
        // image stays open until onFrameEnd drains the queue.
        published.discard();
        assertNull(published.texture());
        assertFalse(image.isClosed());
        // Scale 4 differs from the 2 left by the first test, whose counters ended at zero, so this
        // frame end counts exactly one change.
        TestHost.minecraft().getWindow().setGuiScale(4);
        mod.onFrameEnd();
        assertTrue(image.isClosed());
        assertTrue(SceneWindowEnvironment.describe().contains("@4 chg=0/0/1"));
        assertEquals(MusicHud.class.getName(), MusicHud.getLogger(MusicHud.class).getName());

        // Retired closes run only on the render thread.
        ExecutionException offThread = org.junit.jupiter.api.Assertions.assertThrows(ExecutionException.class,
                () -> CompletableFuture.runAsync(SceneRetirement::runRetired).get());
        // runAsync runs on a pool thread, so the render-thread assertion throws there and get
        // wraps that failure in ExecutionException.
        assertInstanceOf(IllegalStateException.class, offThread.getCause());
        // The target and the backend are closed separately, because closing the backend leaves its
        // targets open.
        target.close();
        mod.scene().close();
    }
}
