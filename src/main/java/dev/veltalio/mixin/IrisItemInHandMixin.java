/*
 * An empty mixin on ItemInHandRenderer at priority 500 that injects nothing and declares no
 * members.
 */
package dev.veltalio.mixin;

import net.minecraft.client.renderer.ItemInHandRenderer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ItemInHandRenderer.class, priority = 500)
public abstract class IrisItemInHandMixin {
}
