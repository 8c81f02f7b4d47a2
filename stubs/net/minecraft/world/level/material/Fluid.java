// Stand-in for Minecraft's Fluid (not the real game): a kind of fluid and the tags it belongs to.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

public enum Fluid {
    EMPTY(null), WATER(FluidTags.WATER);

    private final TagKey<Fluid> tag;

    Fluid(TagKey<Fluid> tag) {
        this.tag = tag;
    }

    public boolean is(TagKey<Fluid> tag) { return this.tag == tag; }
}
