/*
 * Scene texture reference that also exposes its underlying Blaze3D texture view.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

public interface BlazeTextureViewRef extends SceneTextureRef {
  GpuTextureView view();
}
