package indi.etern.musichud.client.ui.render.pipeline;

/**
 * A texture that scene passes read or write; the backend turns it into a view.
 */
public interface SceneTextureRef {
}
