// Stand-in for Blaze3D's GPU buffer: a plain object that can be closed.
package com.mojang.blaze3d.buffers;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_VERTEX = 32;

    private boolean closed;

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
