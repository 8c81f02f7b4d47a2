/*
 * An empty mixin on GameRenderer at priority 500 that adds no members or injections.
 */
package dev.veltalio.mixin;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = GameRenderer.class, priority = 500)
public abstract class IrisGameRendererMixin {
}
