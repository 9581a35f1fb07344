/*
 * Converts between SceneTextureRef and Blaze3d texture objects. wrap() turns a view into a ref and
 * maps null to null. view() and texture() unwrap the three supported ref kinds and throw
 * IllegalArgumentException for any other kind.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

public final class SceneTextureAdapters {
    private SceneTextureAdapters() {
    }

    public static SceneTextureRef wrap(GpuTextureView view) {
        return view == null ? null : new GpuTextureViewRef(view);
    }

    public static GpuTextureView view(SceneTextureRef ref) {
        if (ref instanceof GpuTextureViewRef(GpuTextureView view)) return view;
        // For SceneGpuTextureImpl this goes through view(), which throws once the target is
        // closed.
        if (ref instanceof SceneGpuTextureImpl texture) return texture.view();
        if (ref instanceof BlazeTextureViewRef texture) return texture.view();
        throw new IllegalArgumentException("Unsupported scene texture reference");
    }

    public static GpuTexture texture(SceneTextureRef ref) {
        if (ref instanceof GpuTextureViewRef(GpuTextureView view)) return view.texture();
        // Goes through gpuTexture(), which has no closed check, unlike the view path above.
        if (ref instanceof SceneGpuTextureImpl texture) return texture.gpuTexture();
        if (ref instanceof BlazeTextureViewRef texture) return texture.view().texture();
        throw new IllegalArgumentException("Unsupported scene texture reference");
    }
}
