/*
 * Client-only mod entry point that initializes VeltaLio and wires three hooks. A lowest-priority
 * FOV listener pins the local player's FOV modifier to 1 while VeltaLio is active. The open key is
 * registered on the mod bus. A resource reload listener calls RendererReload.finish after every
 * reload.
 */
package dev.veltalio;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("bodycam_experimental")
public class BodycamExperimental {

    public BodycamExperimental() {
        // The supplier of a method reference means Client, and the client classes it touches, are
        // only loaded when running on the client distribution.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> Client::init);
    }

    private static class Client {

        static void init() {
            VeltaLio.initialize();

            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST,
                    (ComputeFovModifierEvent e) -> {
                        // LOWEST priority places this override after listeners at higher
                        // priorities. The player check leaves FOV events for other players
                        // untouched.
                        if (VeltaLio.active() && e.getPlayer() == Minecraft.getInstance().player)
                            e.setNewFovModifier(1f);
                    });
            FMLJavaModLoadingContext.get().getModEventBus().addListener(
                    (RegisterKeyMappingsEvent e) -> e.register(VeltaLio.openKey()));
            FMLJavaModLoadingContext.get().getModEventBus().addListener(
                    (RegisterClientReloadListenersEvent e) -> e.registerReloadListener((ResourceManagerReloadListener) manager -> RendererReload.finish()));
        }
    }
}
