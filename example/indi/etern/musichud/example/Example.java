/*
 * Drives the mod end to end from the command line. It builds the client, installs a
 * validation-wrapped or Vulkan device when asked, then creates the mod and exercises each scene
 * job once, printing what it sees. Targets are created through the mod's BlazeSceneBackend,
 * cleared and read back, then used as the source and destination of a blur pass. They are
 * published for Arc3D export and finally closed. The frame loop calls onFrameEnd, which samples
 * the window and runs retired closes, so an export discarded earlier closes only there. The static
 * helpers read GL state back; glTexture and pixel give null where no GL texture exists.
 */
package indi.etern.musichud.example;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import icyllis.arc3d.sketch.Image;

import indi.etern.musichud.MusicHud;
import indi.etern.musichud.client.ui.render.gpu.PublishedSceneTexture;
import indi.etern.musichud.client.ui.render.gpu.SceneTextureFormat;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.BlazeSceneBackend;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.Blaze3dBackends;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneGpuTextureImpl;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneTextureAdapters;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.SceneWindowEnvironment;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.TextureSampling;
import indi.etern.musichud.client.ui.render.gpu.blaze3d.gl.NeoForgeValidationBridge;
import indi.etern.musichud.client.ui.render.pipeline.ScenePipeline;
import indi.etern.musichud.client.ui.render.pipeline.SceneTextureRef;

import java.nio.FloatBuffer;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.blaze3d.validation.GpuDeviceValidator;
import net.neoforged.neoforge.client.blaze3d.validation.ValidationGpuDevice;
import net.vulkanmod.render.engine.VkGpuDevice;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;

/**
 * Plays the host on the stand-ins: starts the client with the device named by the first argument
 * (opengl, validation or vulkan), creates the mod, runs a few frames, and calls each job once as
 * the rest of the mod would. The second argument is the ARGB clear colour in hex.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        // With no arguments the backend is opengl. The colour is parsed as unsigned hex, so a
        // value with a high alpha byte such as ff... fits an int instead of overflowing.
        String backend = args.length > 0 ? args[0] : "opengl";
        int argb = Integer.parseUnsignedInt(args.length > 1 ? args[1] : "ff3366cc", 16);
        Minecraft minecraft = new Minecraft();
        // The device installed by creating the client is captured first so the validation device
        // can wrap it; on the default branch it simply stays installed.
        GpuDevice gl = RenderSystem.getDevice();
        switch (backend) {
            case "validation" -> RenderSystem.initRenderer(
                    new ValidationGpuDevice(gl, new GpuDeviceValidator(GpuDeviceValidator.BLAZE3D_USAGE)));
            case "vulkan" -> RenderSystem.initRenderer(new VkGpuDevice());
            default -> {
            }
        }
        // Read again after the switch, because initRenderer may have replaced the device captured
        // above.
        GpuDevice device = RenderSystem.getDevice();
        System.out.println("device: " + device.getClass().getSimpleName() + " (" + device.getBackendName()
                + ") openGl=" + Blaze3dBackends.isOpenGl(device) + " vulkan=" + Blaze3dBackends.isVulkan(device)
                + " vulkanModDevice=" + Blaze3dBackends.isVulkanModDevice(device)
                + " vulkanModLoaded=" + Blaze3dBackends.isVulkanModLoaded());

        MusicHud mod = new MusicHud();
        BlazeSceneBackend scene = mod.scene();
        // Both targets share one size so the blur pass below can read one and write the other. The
        // requested format may differ from the allocated one, which is why the print shows format
        // and actualFormat side by side.
        SceneGpuTextureImpl hdr = scene.createTarget("hdr", 64, 32, SceneTextureFormat.RGBA16F);
        SceneGpuTextureImpl ldr = scene.createTarget("ldr", 64, 32, SceneTextureFormat.RGBA8);
        for (SceneGpuTextureImpl target : new SceneGpuTextureImpl[] {hdr, ldr}) {
            scene.clear(target, argb);
            // On a device with no GL texture behind the target, such as Vulkan, pixel is null,
            // hence the unreadable branch.
            Integer pixel = pixel(target);
            System.out.println("target " + target.width() + "x" + target.height() + ": asked " + target.format()
                    + ", actual " + target.actualFormat() + ", " + scene.byteSize(target) + " bytes, pixel "
                    + (pixel == null ? "unreadable (no GL texture)" : String.format("%08x", pixel)));
        }

        ScenePipeline blur = scene.pipeline("blur");
        scene.draw(blur, ldr, Map.of("InSampler", hdr), Map.of());
        // The check compares the pass target with the destination's view by identity, so it is
        // true only if the draw used that exact view.
        RenderPass pass = device.createCommandEncoder().lastPass();
        System.out.println("pass " + pass.pipeline().location() + ": samplers " + pass.samplers().keySet() + ", "
                + pass.vertexCount() + " vertices, into ldr " + (pass.target() == SceneTextureAdapters.view(ldr)));
        // Sampling the texture a pass writes is refused with IllegalArgumentException; it is
        // caught here so the run continues.
        try {
            scene.draw(blur, ldr, Map.<String, SceneTextureRef>of("InSampler", ldr), Map.of());
        } catch (IllegalArgumentException refused) {
            System.out.println("pass sampling its destination: " + refused.getMessage());
        }

        PublishedSceneTexture published = new PublishedSceneTexture();
        published.publish(hdr);
        Image first = published.image();
        // Calling image() twice shows whether the export is cached for the published texture.
        System.out.println("image of hdr: " + describe(first) + ", taken again: "
                + (first == null ? "none" : first == published.image() ? "the same export" : "a new export"));
        published.publish(ldr);
        Image second = published.image();
        // Publishing another texture closes the previous export, which first.isClosed() reports.
        System.out.println("image after ldr is published: " + describe(second) + ", hdr's export closed "
                + (first != null && first.isClosed()));
        // A register followed by an unregister brings the consumer count back to zero, which
        // closes the current export while the published texture stays.
        published.registerConsumer();
        published.unregisterConsumer();
        System.out.println("last consumer gone, export closed " + (second != null && second.isClosed()));
        Image discarded = published.image();
        // discard only queues the export's close; it runs at the first onFrameEnd below, which the
        // frame 0 print checks.
        published.discard();
        System.out.println("discarded, export closed " + (discarded != null && discarded.isClosed()));

        for (int frame = 0; frame < 3; frame++) {
            // From frame 1 the window counters restart through beginWindow, so a change to GUI
            // scale 2 is counted from that point on.
            if (frame == 1) {
                SceneWindowEnvironment.beginWindow();
                minecraft.getWindow().setGuiScale(2);
            }
            mod.onFrameEnd();
            if (frame == 0) {
                System.out.println("after the frame's end, export closed " + (discarded != null && discarded.isClosed()));
            }
        }
        System.out.println("window" + SceneWindowEnvironment.describe());

        ResourceLocation cover = ResourceLocation.fromNamespaceAndPath("music_hud", "textures/cover");
        // A 256x256 texture is registered under the cover location so prepareBlit can find it by
        // location. Drawing it at 64x64 is a quarter-scale minification, and the print reads the
        // max level and min filter left for it.
        AbstractTexture texture = new AbstractTexture(device.createTexture("cover",
                GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT, TextureFormat.RGBA8, 256, 256, 1, 1)) {
        };
        minecraft.getTextureManager().register(cover, texture);
        TextureSampling.prepareBlit(cover, 256, 256, 256, 256, 64, 64, 1.0F);
        System.out.println("cover drawn at 64x64: " + (glTexture(texture.getTexture()) == null ? "no GL texture"
                : "max level " + texParameter(texture.getTexture(), GL12.GL_TEXTURE_MAX_LEVEL) + ", min filter 0x"
                + Integer.toHexString(texParameter(texture.getTexture(), GL11.GL_TEXTURE_MIN_FILTER))));

        // The backend's close releases only its pass renderer, so both targets are closed
        // separately.
        scene.close();
        hdr.close();
        ldr.close();
    }

    private static String describe(Image image) {
        return image == null ? "none (no GL texture)"
                : "GL texture " + image.getTexture() + " " + image.getWidth() + "x" + image.getHeight();
    }

    /** The GL texture behind a Blaze3D texture, or null on a device with no GPU. */
    public static GlTexture glTexture(GpuTexture texture) {
        // The validation wrapper is removed first, so a validated GL texture still yields its
        // GlTexture; any other kind of texture gives null.
        return NeoForgeValidationBridge.unwrap(texture) instanceof GlTexture glTexture ? glTexture : null;
    }

    /** The first texel of a scene target as ARGB, read back from GL; null with no GL texture. */
    public static Integer pixel(SceneTextureRef target) {
        GlTexture texture = glTexture(SceneTextureAdapters.texture(target));
        if (texture == null) {
            return null;
        }
        // Room for all of level 0 at four floats per texel, because glGetTexImage writes every
        // texel even though only the first is read. Reading as GL_FLOAT works for both RGBA8 and
        // RGBA16F storage.
        FloatBuffer texels = BufferUtils.createFloatBuffer(texture.getWidth(0) * texture.getHeight(0) * 4);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture.glId());
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_FLOAT, texels);
        int argb = 0;
        // Texels come back as R, G, B, A, so indices 3, 0, 1, 2 put alpha in the top byte. For
        // example, R=0, G=1.0, B=0.5, A=1.0 gives ff, 00, ff and round(127.5)=0x80, so 0xff00ff80.
        for (int channel : new int[] {3, 0, 1, 2}) {
            argb = argb << 8 | Math.round(texels.get(channel) * 255);
        }
        return argb;
    }

    /** A GL texture parameter, after the texture's pending sampling modes are applied. */
    public static int texParameter(GpuTexture texture, int name) {
        GlTexture glTexture = glTexture(texture);
        // flushModeChanges and glGetTexParameteri both act on the texture bound to GL_TEXTURE_2D,
        // so the bind must come first.
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, glTexture.glId());
        glTexture.flushModeChanges(GL11.GL_TEXTURE_2D);
        return GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, name);
    }
}
