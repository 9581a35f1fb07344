package com.mojang.blaze3d.textures;

/** Stand-in for Blaze3D's texture address modes. */
public enum AddressMode {
    REPEAT,
    CLAMP_TO_EDGE
}
