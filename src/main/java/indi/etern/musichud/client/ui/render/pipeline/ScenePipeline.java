/*
 * A named handle for a scene pipeline; BlazeSceneBackend accepts only the implementation made by
 * its own pipeline method.
 */
package indi.etern.musichud.client.ui.render.pipeline;

public interface ScenePipeline {
    String name();
}
