package com.mojang.blaze3d.platform;

/** Stand-in for Blaze3D's depth test functions. */
public enum DepthTestFunction {
    NO_DEPTH_TEST
}
