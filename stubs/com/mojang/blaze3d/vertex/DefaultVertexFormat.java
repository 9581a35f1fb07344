// Stand-in for Blaze3D's built-in vertex formats.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat EMPTY = new VertexFormat();
    public static final VertexFormat POSITION_TEX = new VertexFormat();

    private DefaultVertexFormat() {
    }
}
