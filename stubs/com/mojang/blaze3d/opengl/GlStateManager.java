// Stand-in for Blaze3D's GL state manager: each call goes straight to OpenGL.
package com.mojang.blaze3d.opengl;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Unlike Blaze3D's GlStateManager, these calls neither assert the render thread nor cache
 * bindings, so _bindTexture always reaches GL.
 */
public final class GlStateManager {
    private GlStateManager() {
    }

    public static void clearGlErrors() {
        while (GL11.glGetError() != GL11.GL_NO_ERROR) {
        }
    }

    public static int _genTexture() {
        return GL11.glGenTextures();
    }

    public static void _bindTexture(int texture) {
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
    }

    public static void _deleteTexture(int texture) {
        GL11.glDeleteTextures(texture);
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        GL30.glBindFramebuffer(target, framebuffer);
    }

    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                   int format, int type, ByteBuffer pixels) {
        GL11.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
    }

    public static void _texParameter(int target, int name, int value) {
        GL11.glTexParameteri(target, name, value);
    }

    public static int _getTexLevelParameter(int target, int level, int name) {
        return GL11.glGetTexLevelParameteri(target, level, name);
    }
}
