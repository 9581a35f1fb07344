/*
 * A scene render target, described by its size, its closed state, and both the format it asked for
 * and the format it received. The two formats differ when the backend falls back, as when an
 * RGBA16F request gets RGBA8.
 */
package indi.etern.musichud.client.ui.render.gpu;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

/**
 * A scene target. format() is what was asked, actualFormat() what was allocated.
 */
public interface SceneGpuTexture extends SceneTextureRef {
    int width();

    int height();

    SceneTextureFormat format();

    SceneTextureFormat actualFormat();

    boolean isClosed();
}
