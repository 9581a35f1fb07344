package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's texture formats. */
public enum TextureFormat {
    RGBA8
}
