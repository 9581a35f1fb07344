/*
 * Abstraction for creating scene textures. allocate() returns a texture, its view and the format
 * actually created, which SceneGpuTextureImpl stores next to the requested format.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;

public interface SceneTextureAllocator {
    SceneAllocatedTexture allocate(String label, int width, int height, boolean halfFloat);

    boolean supportsHalfFloat();

    record SceneAllocatedTexture(
            GpuTexture texture,
            GpuTextureView view,
            SceneTextureFormat actualFormat
    ) {
    }
}
