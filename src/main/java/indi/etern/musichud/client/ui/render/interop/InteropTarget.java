/*
 * Holds one Arc3D Image that refers to a scene texture's GL storage. Closing it releases the
 * image, while the scene texture keeps its own lifetime.
 */
package indi.etern.musichud.client.ui.render.interop;

import icyllis.arc3d.sketch.Image;

/**
 * An Arc3D image over a scene texture. close() frees the image, never the scene texture.
 */
public record InteropTarget(Image arcImage) implements AutoCloseable {
    @Override
    public void close() {
        arcImage.close();
    }
}
