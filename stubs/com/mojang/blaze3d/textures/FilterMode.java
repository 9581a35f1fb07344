package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's texture filters. */
public enum FilterMode {
    NEAREST,
    LINEAR
}
