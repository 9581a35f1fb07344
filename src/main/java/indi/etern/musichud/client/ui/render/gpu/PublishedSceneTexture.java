/*
 * Caches an Arc3D Image export of the latest published scene texture. The export is rebuilt only
 * when the source changes, closed when the consumer count drops to zero, and handed to deferred
 * retirement on discard.
 */
package indi.etern.musichud.client.ui.render.gpu;

import icyllis.arc3d.sketch.Image;

import indi.etern.musichud.client.ui.render.interop.InteropTarget;
import indi.etern.musichud.client.ui.render.interop.InteropUsage;
import indi.etern.musichud.client.ui.render.interop.SceneInterop;

import org.jetbrains.annotations.Nullable;

public final class PublishedSceneTexture {
  private volatile SceneGpuTexture texture;
  private SceneGpuTexture wrappedSource;
  private InteropTarget target;
  private int consumers;

  public void publish(@Nullable SceneGpuTexture texture) {
    this.texture = texture;
  }

  @Nullable
  public SceneGpuTexture texture() {
    return texture;
  }

  public synchronized void registerConsumer() {
    consumers++;
  }

  public synchronized void unregisterConsumer() {
    // Never goes below zero, and closes the cached export both on reaching zero and when already
    // at zero.
    if (consumers > 0)
      consumers--;
    if (consumers == 0)
      release();
  }

  @Nullable
  public synchronized Image image() {
    SceneGpuTexture current = this.texture;
    if (current == null || current.isClosed())
      return null;
    // Reuse depends on identity with the same texture object, not equality, so any republish
    // forces a new export.
    if (target != null && wrappedSource == current) {
      return target.arcImage();
    }

    // Closes the export of an older texture first, so a failed export leaves nothing cached and
    // image() returns null.
    release();
    InteropTarget created = SceneInterop.exportTexture(current, InteropUsage.SAMPLE);
    if (created == null)
      return null;
    target = created;
    wrappedSource = current;
    return target.arcImage();
  }

  public synchronized void discard() {
    texture = null;
    InteropTarget previous = target;
    target = null;
    wrappedSource = null;
    // Unlike release(), the close goes through SceneRetirement.retire instead of running inline.
    if (previous != null)
      SceneRetirement.retire(previous::close);
  }

  public synchronized void release() {
    if (target != null) {
      target.close();
      target = null;
    }
    wrappedSource = null;
  }
}
