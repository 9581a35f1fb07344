/*
 * Record that carries a Blaze3D texture view as a plain scene texture reference.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

public record GpuTextureViewRef(GpuTextureView view) implements SceneTextureRef {
}
