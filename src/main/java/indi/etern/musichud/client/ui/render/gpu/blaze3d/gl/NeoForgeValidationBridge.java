/*
 * Reaches through NeoForge's optional GPU validation layer by reflection, so OpenGL-specific code
 * can get at the real GlDevice and GlTexture, and textures made here can be wrapped back into that
 * layer. Classes are looked up by name through the object's own class loader without
 * initialization. When they are absent or the object is not such a wrapper, lookups return null or
 * hand back the input. Wrapping is stricter: a device that is neither a GlDevice nor a validation
 * wrapper over one throws UnsupportedOperationException.
 */
package indi.etern.musichud.client.ui.render.gpu.blaze3d.gl;

import com.mojang.blaze3d.opengl.GlDevice;
import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.textures.GpuTexture;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class NeoForgeValidationBridge {
    /**
     * Resolved by name at run time; this class holds no compile-time reference to the validation
     * types.
     */
    private static final String VALIDATION_DEVICE =
            "net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuDevice";
    private static final String VALIDATION_TEXTURE =
            "net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuTexture";

    private NeoForgeValidationBridge() {
    }

    /** Unwraps NeoForge validation wrappers, up to four levels, until a concrete OpenGL texture is found. */
    public static GpuTexture unwrap(GpuTexture texture) {
        GpuTexture current = texture;
        // Stops at the first GlTexture, at the first object that is not a validation wrapper, or
        // after four hops, and returns whatever was reached last, which need not be a GlTexture.
        for (int depth = 0; depth < 4 && !(current instanceof GlTexture); depth++) {
            GpuTexture real = realTexture(current);
            if (real == null || real == current) {
                break;
            }
            current = real;
        }
        return current;
    }

    /** Unwraps only NeoForge's validation facade and leaves other texture subclasses intact. */
    public static GpuTexture unwrapValidation(GpuTexture texture) {
        GpuTexture current = texture;
        // Unlike unwrap there is no GlTexture check, so peeling ends only when no further wrapper
        // is found or after four hops.
        for (int depth = 0; depth < 4; depth++) {
            GpuTexture real = realTexture(current);
            if (real == null || real == current) {
                break;
            }
            current = real;
        }
        return current;
    }

    public static GpuDevice unwrapDevice(GpuDevice device) {
        // If the device is not a wrapper, or its real device is not a GpuDevice, the original
        // device is returned.
        return realDevice(device) instanceof GpuDevice result ? result : device;
    }

    private static GpuTexture realTexture(GpuTexture texture) {
        try {
            // Loading with initialize set to false runs no static initializers, and the texture's
            // own class loader is the one searched.
            Class<?> validationTexture = Class.forName(VALIDATION_TEXTURE, false,
                    texture.getClass().getClassLoader());
            if (!validationTexture.isInstance(texture)) {
                return null;
            }
            Object real = validationTexture.getMethod("getRealTexture").invoke(texture);
            return real instanceof GpuTexture result ? result : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    static boolean isGlDevice(GpuDevice device) {
        if (device instanceof GlDevice) {
            return true;
        }
        // A validation device counts as OpenGL when the device it wraps is a GlDevice.
        return realDevice(device) instanceof GlDevice;
    }

    static GpuTexture wrap(GpuDevice device, GpuTexture texture) {
        // Resolved anew on every call; null means a plain GlDevice, whose textures need no
        // wrapper.
        Validation validation = Validation.resolve(device);
        return validation == null ? texture : validation.wrap(texture);
    }

    private static Object realDevice(GpuDevice device) {
        try {
            Class<?> deviceClass = Class.forName(VALIDATION_DEVICE, false,
                    device.getClass().getClassLoader());
            return deviceClass.isInstance(device) ? deviceClass.getMethod("getRealDevice").invoke(device) : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Holds the pieces needed to wrap a texture: the validating device, its private wrapGpuTexture
     * method, the validator read from its validator field, and that validator's
     * validateTextureUsage method.
     */
    private record Validation(Object validationDevice, Method wrapMethod, Object validator,
                              Method validateUsage) {
        private static Validation resolve(GpuDevice device) {
            if (device instanceof GlDevice) {
                return null;
            }
            try {
                Class<?> deviceClass = Class.forName(VALIDATION_DEVICE, false,
                        device.getClass().getClassLoader());
                if (!deviceClass.isInstance(device)) {
                    throw new UnsupportedOperationException(
                            "Scene native targets require the OpenGL backend");
                }
                Object real = deviceClass.getMethod("getRealDevice").invoke(device);
                if (!(real instanceof GlDevice)) {
                    throw new UnsupportedOperationException(
                            "Scene native targets require the OpenGL backend");
                }
                // These members are private, so they are read with getDeclared lookups and made
                // accessible; if access is refused the bridge throws instead of continuing.
                Field validatorField = deviceClass.getDeclaredField("validator");
                Method wrapMethod = deviceClass.getDeclaredMethod("wrapGpuTexture", GpuTexture.class,
                        validatorField.getType());
                Method usageValidation = validatorField.getType().getDeclaredMethod(
                        "validateTextureUsage", int.class);
                if (!validatorField.trySetAccessible() || !wrapMethod.trySetAccessible()
                        || !usageValidation.trySetAccessible()) {
                    throw new UnsupportedOperationException(
                            "NeoForge validation texture bridge is inaccessible");
                }
                return new Validation(device, wrapMethod, validatorField.get(device), usageValidation);
            } catch (ReflectiveOperationException | LinkageError exception) {
                throw new UnsupportedOperationException(
                        "Unsupported scene GPU device wrapper", exception);
            }
        }

        private GpuTexture wrap(GpuTexture texture) {
            try {
                // Usage is checked before wrapping, so a texture with invalid usage fails before
                // any wrapper exists.
                validateUsage.invoke(validator, texture.usage());
                Object wrapped = wrapMethod.invoke(validationDevice, texture, validator);
                // Getting back the same object or a non-texture means no validation layer was
                // added, which is treated as an error.
                if (!(wrapped instanceof GpuTexture result) || result == texture) {
                    throw new IllegalStateException("NeoForge did not create a validation texture wrapper");
                }
                return result;
            } catch (InvocationTargetException exception) {
                // The cause of an InvocationTargetException is rethrown as-is when it is a
                // RuntimeException or Error, so callers see what a direct call would throw;
                // checked causes are wrapped.
                if (exception.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (exception.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException("NeoForge texture validation wrapper failed",
                        exception.getCause());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create NeoForge validation texture wrapper",
                        exception);
            }
        }
    }
}
