// Stand-in for NeoForge's validation texture: a facade that passes every change on to the real
// texture.
package net.neoforged.neoforge.client.blaze3d.validation;

import com.mojang.blaze3d.textures.AddressMode;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;

/**
 * Passes settings and closing on to the wrapped texture; its own label and format are null, with
 * one layer and one mip level.
 */
public class ValidationGpuTexture extends GpuTexture {
    private final GpuTexture realTexture;

    public ValidationGpuTexture(GpuTexture realTexture) {
        super(realTexture.usage(), null, null, realTexture.getWidth(0), realTexture.getHeight(0), 1, 1);
        this.realTexture = realTexture;
    }

    public GpuTexture getRealTexture() {
        return realTexture;
    }

    @Override
    public void setAddressMode(AddressMode addressMode) {
        realTexture.setAddressMode(addressMode);
    }

    @Override
    public void setTextureFilter(FilterMode filter, boolean useMipmaps) {
        realTexture.setTextureFilter(filter, useMipmaps);
    }

    @Override
    public void setUseMipmaps(boolean useMipmaps) {
        realTexture.setUseMipmaps(useMipmaps);
    }

    @Override
    public boolean isClosed() {
        return realTexture.isClosed();
    }

    @Override
    public void close() {
        realTexture.close();
    }
}
