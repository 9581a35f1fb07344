/*
 * Checks PublishedSceneTexture's export rules on GL. It keeps one cached Image per published
 * texture, closes it when another texture is published or the last consumer leaves, and gives none
 * once the texture is closed. On Vulkan the same calls give a null image instead of failing.
 */
package indi.etern.musichud.client.ui.render.gpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import icyllis.arc3d.sketch.Image;

import indi.etern.musichud.TestHost;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.BlazeSceneBackend;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneGpuTextureImpl;
import indi.etern.musichud.example.Example;

import net.vulkanmod.render.engine.VkGpuDevice;

import org.junit.jupiter.api.Test;

class PublishedSceneTextureTest {
    @Test
    void exportsThePublishedTextureUntilItChanges() {
        BlazeSceneBackend scene = new BlazeSceneBackend(TestHost.use(TestHost.gl()));
        SceneGpuTextureImpl first = scene.createTarget("first", 8, 4, SceneTextureFormat.RGBA16F);
        SceneGpuTextureImpl second = scene.createTarget("second", 8, 4, SceneTextureFormat.RGBA8);
        PublishedSceneTexture published = new PublishedSceneTexture();
        // With nothing published there is no image.
        assertNull(published.image());

        published.publish(first);
        assertSame(first, published.texture());
        Image image = published.image();
        // The export carries the target's own GL name and its 8-texel width.
        assertEquals(Example.glTexture(first.gpuTexture()).glId(), image.getTexture());
        assertEquals(8, image.getWidth());
        // A repeated call returns the cached export.
        assertSame(image, published.image());

        // Publishing a new texture closes the previous export.
        published.publish(second);
        Image next = published.image();
        assertTrue(image.isClosed());
        assertEquals(Example.glTexture(second.gpuTexture()).glId(), next.getTexture());

        // Consumers are counted. After two registers, one unregister keeps the export open and the
        // second closes it, while the published texture stays open.
        published.registerConsumer();
        published.registerConsumer();
        published.unregisterConsumer();
        assertFalse(next.isClosed());
        published.unregisterConsumer();
        assertTrue(next.isClosed());
        assertFalse(second.isClosed());

        // Once the published texture is closed, image() gives null.
        second.close();
        assertNull(published.image());
        first.close();
    }

    @Test
    void noImageWithoutGlTexture() {
        PublishedSceneTexture published = new PublishedSceneTexture();
        // Vulkan textures are not GlTexture, so no image can be exported.
        published.publish(new BlazeSceneBackend(TestHost.use(new VkGpuDevice()))
                .createTarget("t", 4, 4, SceneTextureFormat.RGBA8));
        assertNull(published.image());
    }
}
