/*
 * Registers the mod's items under "ghostpig": spawn eggs for three entity types, six items with
 * their own classes, and block items for four blocks from ModBlocks. Entity types and blocks are
 * reached only through RegistryObjects or inside suppliers, so this class can load before those
 * registries are filled.
 */
package com.evtenia.ghostpig.common.registry;

import com.evtenia.ghostpig.common.item.AbnormalPigHeadItem;
import com.evtenia.ghostpig.common.item.BinocularsItem;
import com.evtenia.ghostpig.common.item.GhostCameraItem;
import com.evtenia.ghostpig.common.item.GhostPhotoItem;
import com.evtenia.ghostpig.common.item.OldNoteItem;
import com.evtenia.ghostpig.common.item.TheFaceMacheteItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ghostpig");

    /**
     * The RegistryObject itself is passed, not its value, so the egg looks up the entity type only
     * when it needs it. The two hex ints are the egg's colours, and the egg is tied to the
     * STANDARD ghost pig type only, not to the other seven variants.
     */
    public static final RegistryObject<Item> GHOSTPIG_SPAWN_EGG = ITEMS.register("ghostpig_spawn_egg", () ->
            new ForgeSpawnEggItem(ModEntities.GHOST_PIG, 0x141418, 0xF6F2E8, new Item.Properties()));

    /**
     * Typed with the concrete item classes, so get() returns, for example, a GhostCameraItem
     * without a cast. Each class needs a no-argument constructor to fit the method reference.
     */
    public static final RegistryObject<TheFaceMacheteItem> THE_FACE_MACHETE = ITEMS.register("the_face_machete", TheFaceMacheteItem::new);
    public static final RegistryObject<GhostCameraItem> GHOST_CAMERA = ITEMS.register("ghost_camera", GhostCameraItem::new);
    public static final RegistryObject<GhostPhotoItem> GHOST_PHOTO = ITEMS.register("ghost_photo", GhostPhotoItem::new);
    public static final RegistryObject<AbnormalPigHeadItem> ABNORMAL_PIG_HEAD = ITEMS.register("abnormal_pig_head", AbnormalPigHeadItem::new);
    public static final RegistryObject<OldNoteItem> OLD_NOTE = ITEMS.register("old_note", OldNoteItem::new);
    public static final RegistryObject<BinocularsItem> BINOCULARS = ITEMS.register("binoculars", BinocularsItem::new);

    /**
     * The block is fetched inside the supplier, which runs during item registration, and the item
     * uses the same registry name as the block it places.
     */
    public static final RegistryObject<Item> ABNORMAL_PIG_CROSS_BLOCK = ITEMS.register("abnormal_pig_cross_block", () ->
            new BlockItem(ModBlocks.ABNORMAL_PIG_CROSS_BLOCK.get(), new Item.Properties()));

    /**
     * Same pattern as the ghost pig egg: each entity type is handed over as a RegistryObject, and
     * only these three entity types get eggs here.
     */
    public static final RegistryObject<Item> MALFORMED_PIG_SPAWN_EGG = ITEMS.register("malformed_pig_spawn_egg", () ->
            new ForgeSpawnEggItem(ModEntities.MALFORMED_PIG, 0xF0A1A9, 0x3A191D, new Item.Properties()));

    public static final RegistryObject<Item> TWISTED_MALFORMED_PIG_SPAWN_EGG = ITEMS.register("twisted_malformed_pig_spawn_egg", () ->
            new ForgeSpawnEggItem(ModEntities.TWISTED_MALFORMED_PIG, 0x261715, 0xE8949D, new Item.Properties()));

    /**
     * Each dead-animal block gets its own item, even though all three share one block entity type.
     */
    public static final RegistryObject<Item> DEAD_SHEEP_BLOCK = ITEMS.register("dead_sheep_block", () ->
            new BlockItem(ModBlocks.DEAD_SHEEP_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> DEAD_COW_BLOCK = ITEMS.register("dead_cow_block", () ->
            new BlockItem(ModBlocks.DEAD_COW_BLOCK.get(), new Item.Properties()));

    public static final RegistryObject<Item> DEAD_CHICKEN_BLOCK = ITEMS.register("dead_chicken_block", () ->
            new BlockItem(ModBlocks.DEAD_CHICKEN_BLOCK.get(), new Item.Properties()));

    private ModItems() {
    }
}
