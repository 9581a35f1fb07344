// Stand-in for Blaze3D's render pipeline: the state its builder was given.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public record RenderPipeline(ResourceLocation location, ResourceLocation vertexShader,
                             ResourceLocation fragmentShader, VertexFormat vertexFormat,
                             VertexFormat.Mode vertexFormatMode, DepthTestFunction depthTestFunction,
                             boolean writeDepth, boolean cull, boolean blend) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ResourceLocation location;
        private ResourceLocation vertexShader;
        private ResourceLocation fragmentShader;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode vertexFormatMode;
        private DepthTestFunction depthTestFunction;
        private boolean writeDepth = true;
        private boolean cull = true;
        private boolean blend = true;

        public Builder withLocation(ResourceLocation location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(ResourceLocation shader) {
            vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(ResourceLocation shader) {
            fragmentShader = shader;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            vertexFormat = format;
            vertexFormatMode = mode;
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction function) {
            depthTestFunction = function;
            return this;
        }

        public Builder withDepthWrite(boolean writeDepth) {
            this.writeDepth = writeDepth;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withoutBlend() {
            blend = false;
            return this;
        }

        /**
         * Fields never set stay null here, whereas Blaze3D's build throws IllegalStateException
         * when the location, a shader or the vertex format is missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(location, vertexShader, fragmentShader, vertexFormat, vertexFormatMode,
                    depthTestFunction, writeDepth, cull, blend);
        }
    }
}
