package com.mojang.blaze3d.vertex;

/** Stand-in for Blaze3D's vertex format: identity only. */
public final class VertexFormat {
    public enum Mode {
        TRIANGLES
    }
}
