/*
 * How an exported scene texture will be used; SAMPLE is the only value.
 */
package indi.etern.musichud.client.ui.render.interop;

public enum InteropUsage {
    SAMPLE
}
