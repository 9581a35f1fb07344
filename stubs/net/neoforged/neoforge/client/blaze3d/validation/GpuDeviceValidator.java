// Stand-in for NeoForge's device validator: refuses texture usage bits outside the ones it knows.
package net.neoforged.neoforge.client.blaze3d.validation;

public class GpuDeviceValidator {
    /** Every usage bit the stand-in host's textures may carry. */
    public static final int BLAZE3D_USAGE = 0x1F;

    private final int definedUsage;

    public GpuDeviceValidator(int definedUsage) {
        this.definedUsage = definedUsage;
    }

    void validateTextureUsage(int usage) {
        if ((usage & ~definedUsage) != 0) {
            throw new IllegalArgumentException("Invalid texture usage: " + usage);
        }
    }
}
