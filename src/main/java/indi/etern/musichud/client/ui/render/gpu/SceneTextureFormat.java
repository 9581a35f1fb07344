/*
 * The colour formats a target can request: 8-bit normalised or 16-bit half float per channel,
 * sized at 4 and 8 bytes per texel by byteSize.
 */
package indi.etern.musichud.client.ui.render.gpu;

public enum SceneTextureFormat {
    RGBA8,
    RGBA16F
}
