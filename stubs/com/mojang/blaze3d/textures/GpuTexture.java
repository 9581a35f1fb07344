// Stand-in for Blaze3D's texture (Minecraft is not served here): size, usage and sampling modes,
// with no GPU behind it. A mode change marks the modes dirty for the GL texture to apply.
package com.mojang.blaze3d.textures;

public class GpuTexture implements AutoCloseable {
    public static final int USAGE_TEXTURE_BINDING = 4;
    public static final int USAGE_RENDER_ATTACHMENT = 8;

    private final int usage;
    private final int width;
    private final int height;
    protected AddressMode addressModeU = AddressMode.REPEAT;
    protected AddressMode addressModeV = AddressMode.REPEAT;
    protected FilterMode minFilter = FilterMode.NEAREST;
    protected FilterMode magFilter = FilterMode.NEAREST;
    protected boolean useMipmaps;
    protected boolean modesDirty = true;
    private boolean closed;

    public GpuTexture(int usage, String label, TextureFormat format, int width, int height, int depthOrLayers,
                      int mipLevels) {
        // The label, format, layer count and mip level count are dropped here. Blaze3D's texture
        // keeps them for getLabel, getFormat, getDepthOrLayers and getMipLevels.
        this.usage = usage;
        this.width = width;
        this.height = height;
    }

    public int usage() {
        return usage;
    }

    public int getWidth(int mipLevel) {
        return width >> mipLevel;
    }

    public int getHeight(int mipLevel) {
        return height >> mipLevel;
    }

    public void setAddressMode(AddressMode addressMode) {
        addressModeU = addressMode;
        addressModeV = addressMode;
        modesDirty = true;
    }

    public void setTextureFilter(FilterMode filter, boolean useMipmaps) {
        minFilter = filter;
        magFilter = filter;
        this.useMipmaps = useMipmaps;
        modesDirty = true;
    }

    public void setUseMipmaps(boolean useMipmaps) {
        this.useMipmaps = useMipmaps;
        modesDirty = true;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
