/*
 * Allocates scene render targets on a Blaze3D GpuDevice. Each texture can be both sampled and
 * rendered to, clamps at the edges, filters linearly, and is returned with a freshly created view.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;

final class BlazeTextureAllocator implements SceneTextureAllocator {
  private static final int USAGE = GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT;

  private final GpuDevice device;

  BlazeTextureAllocator(GpuDevice device) {
    this.device = device;
  }

  @Override
  public SceneAllocatedTexture allocate(String label, int width, int height, boolean halfFloat) {
    // halfFloat is not consulted, so every texture is RGBA8, in line with supportsHalfFloat
    // returning false.
    GpuTexture texture = device.createTexture(label, USAGE, TextureFormat.RGBA8, width, height, 1, 1);
    try {
      texture.setAddressMode(AddressMode.CLAMP_TO_EDGE);
      texture.setTextureFilter(FilterMode.LINEAR, false);
      return new SceneAllocatedTexture(texture, device.createTextureView(texture), SceneTextureFormat.RGBA8);
    } catch (RuntimeException | Error failure) {
      texture.close();
      throw failure;
    }
  }

  @Override
  public boolean supportsHalfFloat() {
    return false;
  }
}
