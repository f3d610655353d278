/*
 * Gives the cross block something GeckoLib can animate: one instance cache per block entity and
 * one controller named "idle" with zero transition ticks. The controller's predicate never picks
 * an animation and always returns CONTINUE. Nothing beyond the base block entity data is stored or
 * saved.
 */
package com.evtenia.ghostpig.common.block.entity;

import com.evtenia.ghostpig.common.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AbnormalPigCrossBlockEntity extends BlockEntity implements GeoBlockEntity {
    /**
     * Built once per block entity from this instance; GeckoLib reads animation state through
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AbnormalPigCrossBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ABNORMAL_PIG_CROSS_BLOCK.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 0, state -> PlayState.CONTINUE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
