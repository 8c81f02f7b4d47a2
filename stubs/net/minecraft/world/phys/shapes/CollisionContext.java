// Stand-in for Minecraft's CollisionContext (not the real game): the entity a shape query is made for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class CollisionContext {
    private final Entity entity;

    private CollisionContext(Entity entity) {
        this.entity = entity;
    }

    public static CollisionContext of(Entity entity) { return new CollisionContext(entity); }

    public Entity entity() { return entity; }
}
