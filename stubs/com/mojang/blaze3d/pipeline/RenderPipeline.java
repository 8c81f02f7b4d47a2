// Stand-in for Minecraft's RenderPipeline (not the real game): a named drawing set-up, identified by its location.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
