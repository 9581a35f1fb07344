/*
 * Pairs a name with a Blaze3d RenderPipeline so it can act as a ScenePipeline.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;

public record VanillaScenePipeline(String name, RenderPipeline renderPipeline) implements ScenePipeline {
}
