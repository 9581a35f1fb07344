// Stand-in for Blaze3D's depth test functions.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    NO_DEPTH_TEST
}
