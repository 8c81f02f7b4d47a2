// Stand-in for Minecraft's player Abilities (not the real game): the ability flags asked about.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean flying;
}
