// Stand-in for Minecraft's FilterMode (not the real game): nearest or linear sampling.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
