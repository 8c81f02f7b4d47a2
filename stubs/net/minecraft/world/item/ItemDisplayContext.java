// Stand-in for Minecraft's ItemDisplayContext (not the real game): where a held item is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext { FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND }
