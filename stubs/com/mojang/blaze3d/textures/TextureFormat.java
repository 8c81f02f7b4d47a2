// Stand-in for Minecraft's TextureFormat (not the real game): the pixel formats a stand-in texture can have.
package com.mojang.blaze3d.textures;

public enum TextureFormat {
    RGBA8,
    DEPTH32
}
