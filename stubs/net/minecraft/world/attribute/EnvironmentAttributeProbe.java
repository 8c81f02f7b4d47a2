// Stand-in for Minecraft's environment attribute probe (not the real game): reads attributes at the camera from the level.
package net.minecraft.world.attribute;

import net.minecraft.client.Minecraft;

public class EnvironmentAttributeProbe {
    @SuppressWarnings("unchecked")
    public <V> V getValue(EnvironmentAttribute<V> attribute, float partialTick) {
        if (attribute != EnvironmentAttributes.SUN_ANGLE) throw new IllegalArgumentException(attribute.name());
        var level = Minecraft.getInstance().level;
        // A day is 24000 ticks; time 6000 is noon with the sun straight up.
        double time = level == null ? 6000.0 : level.getDayTime() + partialTick;
        return (V) Float.valueOf((float) ((time - 6000.0) / 24000.0 * 360.0));
    }
}
