/*
 * Registers the mod's entity types in a deferred register under "ghostpig". Eight of them are
 * ghost-pig types that share the GhostPigEntity class and identical builder settings through
 * register(name), differing only in their id; forVariant maps each GhostPigVariant constant to one
 * of those eight, and ALL_GHOST_PIGS lists them in declaration order. The remaining types are each
 * built inline with their own arguments. Static initialisation runs top to bottom, so ENTITY_TYPES
 * must stay first and the list must stay after the fields it collects.
 */
package com.evtenia.ghostpig.common.registry;

import com.evtenia.ghostpig.GhostPigMod;
import com.evtenia.ghostpig.common.entity.AbnormalPigEntity;
import com.evtenia.ghostpig.common.entity.AbnormalPlayerEntity;
import com.evtenia.ghostpig.common.entity.BleedingPigEntity;
import com.evtenia.ghostpig.common.entity.CorpseEntity;
import com.evtenia.ghostpig.common.entity.CultistEntity;
import com.evtenia.ghostpig.common.entity.GhostPigEntity;
import com.evtenia.ghostpig.common.entity.GhostPigVariant;
import com.evtenia.ghostpig.common.entity.MalformedPigEntity;
import com.evtenia.ghostpig.common.entity.MimicEntity;
import com.evtenia.ghostpig.common.entity.SewnPigEntity;
import com.evtenia.ghostpig.common.entity.ShapeshifterEntity;
import com.evtenia.ghostpig.common.entity.TwistedMalformedPigEntity;
import com.evtenia.ghostpig.common.entity.UnknownPigEntity;
import com.evtenia.ghostpig.common.entity.WeirdAnimalEntity;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * Declared before every field that calls register. If it were moved below them, register would
     * use a still-null field during class initialisation and fail.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "ghostpig");

    /**
     * All eight ghost-pig entries go through the helper, so changing the shared builder arguments
     * there changes every one of them. Adding a variant means adding a field here, a case in
     * forVariant and an entry in ALL_GHOST_PIGS.
     */
    public static final RegistryObject<EntityType<GhostPigEntity>> GHOST_PIG = register("ghost_pig");
    public static final RegistryObject<EntityType<GhostPigEntity>> GHOST_PIG_STALKER = register("ghost_pig_stalker");
    public static final RegistryObject<EntityType<GhostPigEntity>> GHOST_PIG_CHASER = register("ghost_pig_chaser");
    public static final RegistryObject<EntityType<GhostPigEntity>> GHOST_PIG_CAVE = register("ghost_pig_cave");
    public static final RegistryObject<EntityType<GhostPigEntity>> GHOST_PIG_SURFACE = register("ghost_pig_surface");
    public static final RegistryObject<EntityType<GhostPigEntity>> GHOST_PIG_CEILING = register("ghost_pig_ceiling");
    public static final RegistryObject<EntityType<GhostPigEntity>> GHOST_PIG_WINDOW = register("ghost_pig_window");
    public static final RegistryObject<EntityType<GhostPigEntity>> GHOST_PIG_JUMPSCARE = register("ghost_pig_jumpscare");

    /**
     * Each inline builder repeats its name twice, once as the registry key and once in
     * GhostPigMod.id for the last builder call, so a rename has to change both strings.
     */
    public static final RegistryObject<EntityType<AbnormalPigEntity>> ABNORMAL_PIG = ENTITY_TYPES.register("abnormal_pig", () ->
            EntityType.Builder.m_20704_(AbnormalPigEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(12)
                    .m_20717_(2)
                    .m_20712_(GhostPigMod.id("abnormal_pig").toString()));

    public static final RegistryObject<EntityType<UnknownPigEntity>> UNKNOWN_PIG = ENTITY_TYPES.register("unknown_pig", () ->
            EntityType.Builder.m_20704_(UnknownPigEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(18)
                    .m_20717_(1)
                    .m_20712_(GhostPigMod.id("unknown_pig").toString()));

    public static final RegistryObject<EntityType<AbnormalPlayerEntity>> ABNORMAL_PLAYER = ENTITY_TYPES.register("abnormal_player", () ->
            EntityType.Builder.m_20704_(AbnormalPlayerEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20712_(GhostPigMod.id("abnormal_player").toString()));

    public static final RegistryObject<EntityType<MalformedPigEntity>> MALFORMED_PIG = ENTITY_TYPES.register("malformed_pig", () ->
            EntityType.Builder.m_20704_(MalformedPigEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(16)
                    .m_20717_(2)
                    .m_20712_(GhostPigMod.id("malformed_pig").toString()));

    public static final RegistryObject<EntityType<TwistedMalformedPigEntity>> TWISTED_MALFORMED_PIG = ENTITY_TYPES.register("twisted_malformed_pig", () ->
            EntityType.Builder.m_20704_(TwistedMalformedPigEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.15F, 2.35F)
                    .m_20702_(18)
                    .m_20717_(1)
                    .m_20712_(GhostPigMod.id("twisted_malformed_pig").toString()));

    /**
     * From CULTIST down, the builders skip the m_20717_ call that the types above make, so these
     * types keep the builder's default for that setting.
     */
    public static final RegistryObject<EntityType<CultistEntity>> CULTIST = ENTITY_TYPES.register("cultist", () ->
            EntityType.Builder.m_20704_(CultistEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6F, 1.95F)
                    .m_20702_(16)
                    .m_20712_(GhostPigMod.id("cultist").toString()));

    public static final RegistryObject<EntityType<ShapeshifterEntity>> SHAPESHIFTER = ENTITY_TYPES.register("shapeshifter", () ->
            EntityType.Builder.m_20704_(ShapeshifterEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.0F, 0.9F)
                    .m_20702_(16)
                    .m_20712_(GhostPigMod.id("shapeshifter").toString()));

    public static final RegistryObject<EntityType<WeirdAnimalEntity>> WEIRD_ANIMAL = ENTITY_TYPES.register("weird_animal", () ->
            EntityType.Builder.m_20704_(WeirdAnimalEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 1.5F)
                    .m_20702_(16)
                    .m_20712_(GhostPigMod.id("weird_animal").toString()));

    public static final RegistryObject<EntityType<CorpseEntity>> CORPSE = ENTITY_TYPES.register("corpse", () ->
            EntityType.Builder.m_20704_(CorpseEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 0.4F)
                    .m_20702_(10)
                    .m_20712_(GhostPigMod.id("corpse").toString()));

    public static final RegistryObject<EntityType<MimicEntity>> MIMIC = ENTITY_TYPES.register("mimic", () ->
            EntityType.Builder.m_20704_(MimicEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20712_(GhostPigMod.id("mimic").toString()));

    public static final RegistryObject<EntityType<BleedingPigEntity>> BLEEDING_PIG = ENTITY_TYPES.register("bleeding_pig", () ->
            EntityType.Builder.m_20704_(BleedingPigEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.9F, 0.9F)
                    .m_20702_(12)
                    .m_20712_(GhostPigMod.id("bleeding_pig").toString()));

    public static final RegistryObject<EntityType<SewnPigEntity>> SEWN_PIG = ENTITY_TYPES.register("sewn_pig", () ->
            EntityType.Builder.m_20704_(SewnPigEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 1.0F)
                    .m_20702_(16)
                    .m_20712_(GhostPigMod.id("sewn_pig").toString()));

    /**
     * List.of rejects null elements and returns an unmodifiable list, so this has to stay below
     * the eight fields. Placed above them, it would see nulls and throw during class
     * initialisation, and callers cannot add or remove entries at runtime.
     */
    public static final List<RegistryObject<EntityType<GhostPigEntity>>> ALL_GHOST_PIGS = List.of(
            GHOST_PIG,
            GHOST_PIG_STALKER,
            GHOST_PIG_CHASER,
            GHOST_PIG_CAVE,
            GHOST_PIG_SURFACE,
            GHOST_PIG_CEILING,
            GHOST_PIG_WINDOW,
            GHOST_PIG_JUMPSCARE
    );

    private ModEntities() {
    }

    /**
     * Returns the RegistryObject rather than the EntityType, so it can be called before
     * registration and resolved with get() later. The switch expression has no default: a null
     * variant throws NullPointerException, and a new GhostPigVariant constant without a case stops
     * compilation.
     */
    public static RegistryObject<EntityType<GhostPigEntity>> forVariant(GhostPigVariant variant) {
        return switch (variant) {
            case STANDARD -> GHOST_PIG;
            case STALKER -> GHOST_PIG_STALKER;
            case CHASER -> GHOST_PIG_CHASER;
            case CAVE -> GHOST_PIG_CAVE;
            case SURFACE -> GHOST_PIG_SURFACE;
            case CEILING -> GHOST_PIG_CEILING;
            case WINDOW -> GHOST_PIG_WINDOW;
            case JUMPSCARE -> GHOST_PIG_JUMPSCARE;
        };
    }

    /**
     * The lambda captures name, so the deferred supplier, run later at registration, builds a type
     * whose id matches its registry key. Every call yields a MONSTER-category GhostPigEntity type
     * with the same builder arguments: 1.6F and 5.4F, then 24, then 2.
     */
    private static RegistryObject<EntityType<GhostPigEntity>> register(String name) {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.m_20704_(GhostPigEntity::new, MobCategory.MONSTER)
                .m_20699_(1.6F, 5.4F)
                .m_20702_(24)
                .m_20717_(2)
                .m_20712_(GhostPigMod.id(name).toString()));
    }
}
