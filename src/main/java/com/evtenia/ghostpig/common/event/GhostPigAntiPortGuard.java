/*
 * Writes a rights notice and a runtime summary (the physical distribution and whether the "forge"
 * mod id is loaded) to the log the first time a player logs in. A static flag keeps later logins
 * in the same class load silent.
 */
package com.evtenia.ghostpig.common.event;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The annotation registers the static handler below on the Forge event bus for the "ghostpig" mod
 * id.
 */
@Mod.EventBusSubscriber(modid = "ghostpig")
public final class GhostPigAntiPortGuard {
    private static final Logger LOGGER = LoggerFactory.getLogger("ghostpig-rights");
    /**
     * Starts false and is set before the warnings are written, so they appear at most once however
     * many players log in.
     */
    private static boolean logged;
    public static final String RIGHTS_NOTICE = "Ghostpig is STRICT ALL RIGHTS RESERVED by Example Studio and Sample Author. Unofficial ports, Bedrock ports, reposts, repacks, or redistributed builds are not permitted without explicit written permission.";

    private GhostPigAntiPortGuard() {
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!logged) {
            logged = true;
            // Read only on that first login and used only in the second warning.
            boolean forgeLoaded = ModList.get().isLoaded("forge");
            LOGGER.warn("Ghostpig is STRICT ALL RIGHTS RESERVED by Example Studio and Sample Author. Unofficial ports, Bedrock ports, reposts, repacks, or redistributed builds are not permitted without explicit written permission.");
            LOGGER.warn("Runtime check: dist={}, forgeLoaded={}, minecraft=1.20.1, modVersion=4.0", FMLEnvironment.dist, forgeLoaded);
        }
    }
}
