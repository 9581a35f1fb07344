// Stand-in for Arc3D's image (a renderer, not served here): the GL texture an export hands it,
// until closed.
package icyllis.arc3d.sketch;

public final class Image implements AutoCloseable {
    private final int texture;
    private final int width;
    private final int height;
    private boolean closed;

    public Image(int texture, int width, int height) {
        this.texture = texture;
        this.width = width;
        this.height = height;
    }

    public int getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
