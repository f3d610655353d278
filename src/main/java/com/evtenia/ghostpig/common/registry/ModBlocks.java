/*
 * Registers the mod's blocks in a deferred register under "ghostpig", so each entry's id is that
 * namespace plus its name, such as ghostpig:dead_cow_block. ModBlockEntities and ModItems read
 * these RegistryObjects only inside their own suppliers, which run after this register has been
 * filled.
 */
package com.evtenia.ghostpig.common.registry;

import com.evtenia.ghostpig.common.block.AbnormalPigCrossBlock;
import com.evtenia.ghostpig.common.block.BloodBlock;
import com.evtenia.ghostpig.common.block.DeadAnimalBlock;
import com.evtenia.ghostpig.common.block.PigCrossBlock;
import com.evtenia.ghostpig.common.block.RadioBlock;
import com.evtenia.ghostpig.common.block.RemainsBlock;
import com.evtenia.ghostpig.common.block.RitualSkullBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ghostpig");

    /**
     * Built from a property chain seeded with a vanilla Blocks constant; ModBlockEntities binds
     * its abnormal pig cross type to this block, and ModItems gives it a BlockItem.
     */
    public static final RegistryObject<Block> ABNORMAL_PIG_CROSS_BLOCK = BLOCKS.register("abnormal_pig_cross_block", () ->
            new AbnormalPigCrossBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50079_).m_60913_(1.25F, 6.0F).m_60955_()));

    /**
     * The three dead-animal blocks share the same chain and differ only in the float passed to the
     * second call: 0.45 here, 0.6 for the cow and 0.35 for the chicken. All three are valid blocks
     * for the single DeadAnimalBlockEntity type.
     */
    public static final RegistryObject<Block> DEAD_SHEEP_BLOCK = BLOCKS.register("dead_sheep_block", () ->
            new DeadAnimalBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_220864_).m_60978_(0.45F).m_60918_(SoundType.f_56751_).m_60955_()));
    public static final RegistryObject<Block> DEAD_COW_BLOCK = BLOCKS.register("dead_cow_block", () ->
            new DeadAnimalBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_220864_).m_60978_(0.6F).m_60918_(SoundType.f_56751_).m_60955_()));
    public static final RegistryObject<Block> DEAD_CHICKEN_BLOCK = BLOCKS.register("dead_chicken_block", () ->
            new DeadAnimalBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_220864_).m_60978_(0.35F).m_60918_(SoundType.f_56751_).m_60955_()));

    /**
     * These five use constructor references, so each class must offer a no-argument constructor
     * and set up its own properties. PIG_CROSS and RITUAL_SKULL are bound to block entity types in
     * ModBlockEntities, and none of the five gets a BlockItem in ModItems.
     */
    public static final RegistryObject<Block> BLOOD = BLOCKS.register("blood", BloodBlock::new);
    public static final RegistryObject<Block> REMAINS = BLOCKS.register("remains", RemainsBlock::new);
    public static final RegistryObject<Block> PIG_CROSS = BLOCKS.register("pig_cross", PigCrossBlock::new);
    public static final RegistryObject<Block> RITUAL_SKULL = BLOCKS.register("ritual_skull", RitualSkullBlock::new);
    public static final RegistryObject<Block> RADIO = BLOCKS.register("radio", RadioBlock::new);

    private ModBlocks() {
    }
}
