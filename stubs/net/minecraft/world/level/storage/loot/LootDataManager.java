// Stand-in for Minecraft's LootDataManager: the loot tables the server loaded, each handed to Forge's LootTableLoadEvent.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;

public class LootDataManager
{
    /** The vanilla chest tables (BuiltInLootTables); the stand-in knows their names, not their vanilla pools. */
    private static final String[] CHESTS = {"spawn_bonus_chest", "end_city_treasure", "simple_dungeon", "village/village_weaponsmith",
        "village/village_toolsmith", "village/village_armorer", "village/village_cartographer", "village/village_mason",
        "village/village_shepherd", "village/village_butcher", "village/village_fletcher", "village/village_fisher",
        "village/village_tannery", "village/village_temple", "village/village_desert_house", "village/village_plains_house",
        "village/village_taiga_house", "village/village_snowy_house", "village/village_savanna_house", "abandoned_mineshaft",
        "nether_bridge", "stronghold_library", "stronghold_crossing", "stronghold_corridor", "desert_pyramid", "jungle_temple",
        "jungle_temple_dispenser", "igloo_chest", "woodland_mansion", "underwater_ruin_small", "underwater_ruin_big",
        "buried_treasure", "shipwreck_map", "shipwreck_supply", "shipwreck_treasure", "pillager_outpost", "bastion_treasure",
        "bastion_other", "bastion_bridge", "bastion_hoglin_stable", "ancient_city", "ancient_city_ice_box", "ruined_portal"};

    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    /** Loads every known table as the server starts: LootTableLoadEvent may change or replace it; cancelled, it is empty. */
    public LootDataManager()
    {
        for (String chest : CHESTS)
        {
            ResourceLocation id = new ResourceLocation("minecraft", "chests/" + chest);
            LootTableLoadEvent event = new LootTableLoadEvent(id, new LootTable());
            tables.put(id, MinecraftForge.EVENT_BUS.post(event) ? new LootTable() : event.getTable());
        }
    }

    // getLootTable: an unknown id gives an empty table
    public LootTable m_278676_(ResourceLocation id)
    {
        return tables.getOrDefault(id, new LootTable());
    }
}
