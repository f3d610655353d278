/*
 * Declares the mod's block entity types in a deferred register under the "ghostpig" namespace,
 * each tied to one or more blocks from ModBlocks. Every type is built inside a supplier, so
 * nothing is constructed until the register is attached to an event bus and the block entity
 * registry fires, and by then the referenced blocks must already exist.
 */
package com.evtenia.ghostpig.common.registry;

import com.evtenia.ghostpig.common.block.PigCrossBlockEntity;
import com.evtenia.ghostpig.common.block.RitualSkullBlockEntity;
import com.evtenia.ghostpig.common.block.entity.AbnormalPigCrossBlockEntity;
import com.evtenia.ghostpig.common.block.entity.DeadAnimalBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ghostpig");

    /**
     * ModBlocks.ABNORMAL_PIG_CROSS_BLOCK.get() stays inside the lambda because a RegistryObject
     * has no value until its own registry is filled, so calling it at class load would throw.
     */
    public static final RegistryObject<BlockEntityType<AbnormalPigCrossBlockEntity>> ABNORMAL_PIG_CROSS_BLOCK = BLOCK_ENTITY_TYPES.register("abnormal_pig_cross_block", () ->
            BlockEntityType.Builder.m_155273_(AbnormalPigCrossBlockEntity::new, new Block[]{ModBlocks.ABNORMAL_PIG_CROSS_BLOCK.get()}).m_58966_(null));
    /**
     * One type serves three blocks, so dead sheep, cow and chicken blocks each get a
     * DeadAnimalBlockEntity; any new dead-animal block needs to be listed here as well.
     */
    public static final RegistryObject<BlockEntityType<DeadAnimalBlockEntity>> DEAD_ANIMAL_BLOCK = BLOCK_ENTITY_TYPES.register("dead_animal_block", () ->
            BlockEntityType.Builder.m_155273_(
                    DeadAnimalBlockEntity::new,
                    new Block[]{
                            ModBlocks.DEAD_SHEEP_BLOCK.get(),
                            ModBlocks.DEAD_COW_BLOCK.get(),
                            ModBlocks.DEAD_CHICKEN_BLOCK.get()
                    }
            ).m_58966_(null));

    public static final RegistryObject<BlockEntityType<PigCrossBlockEntity>> PIG_CROSS = BLOCK_ENTITY_TYPES.register("pig_cross", () ->
            BlockEntityType.Builder.m_155273_(PigCrossBlockEntity::new, new Block[]{ModBlocks.PIG_CROSS.get()}).m_58966_(null));
    public static final RegistryObject<BlockEntityType<RitualSkullBlockEntity>> RITUAL_SKULL = BLOCK_ENTITY_TYPES.register("ritual_skull", () ->
            BlockEntityType.Builder.m_155273_(RitualSkullBlockEntity::new, new Block[]{ModBlocks.RITUAL_SKULL.get()}).m_58966_(null));

    private ModBlockEntities() {
    }
}
