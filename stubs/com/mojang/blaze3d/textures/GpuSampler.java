// Stand-in for Minecraft's GpuSampler (not the real game): a sampler's filter and edge mode, held as plain values.
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter, boolean clampToEdge) {
}
