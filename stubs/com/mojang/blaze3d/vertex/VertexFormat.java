// Stand-in for Blaze3D's vertex format: identity only.
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    public enum Mode {
        TRIANGLES
    }
}
