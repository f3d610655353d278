/*
 * Answers block-state questions for knock scenes: indoors treats any block overhead without sky
 * view as a roof. nearest scans a box around a point for the lower halves of doors and keeps the
 * closest one that has room to stand on its outside. pickOutside chooses which side counts as
 * outside and returns null when that side is blocked, which drops the door from the search.
 */
package com.evtenia.ghostpig.common.event;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

// Door queries over block states: whether a player is indoors, and which door is nearest and which
// side of it is outside.
public final class Doorstep {
    private Doorstep() {}

    // A door's lower block, the block on its outside, and the direction pointing outside.
    public record Door(BlockPos pos, BlockPos outside, Direction out) {}

    public static boolean indoors(ServerLevel level, Player player) {
        // No sky above the player's head is the cheapest roof test that needs no world model.
        return !level.canSeeSky(player.blockPosition().above());
    }

    @Nullable
    public static Door nearest(ServerLevel level, Player player, int radius) {
        return nearest(level, player.blockPosition(), radius);
    }

    @Nullable
    public static Door nearest(ServerLevel level, BlockPos from, int radius) {
        // Scans (2r+1) by 7 by (2r+1) blocks, e.g. 21 × 7 × 21 = 3087 state reads for radius 10;
        // on equal squared distance the first door found stays, as the comparison is strict.
        Door best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos candidate : BlockPos.betweenClosed(
                from.offset(-radius, -3, -radius), from.offset(radius, 3, radius))) {
            BlockState state = level.getBlockState(candidate);
            if (!(state.getBlock() instanceof DoorBlock)) continue;
            // Count each door once, by its lower half.
            if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) continue;
            Direction out = pickOutside(level, candidate, state.getValue(DoorBlock.FACING), from);
            if (out == null) continue; // no room to stand outside this door
            double d = candidate.distSqr(from);
            if (d < bestDist) {
                bestDist = d;
                // betweenClosed reuses one mutable position, so immutable() is needed before the
                // position is stored.
                best = new Door(candidate.immutable(), candidate.relative(out), out);
            }
        }
        return best;
    }

    // Prefer the side open to the sky; otherwise the side farther from the given point.
    @Nullable
    private static Direction pickOutside(ServerLevel level, BlockPos door, Direction facing, BlockPos from) {
        // When both sides or neither see the sky, the side farther from `from` wins, and an exact
        // tie goes to the back; e.g. a player standing under a roof just in front of the door
        // makes the back neighbour farther, so it becomes outside.
        Direction front = facing;
        Direction back = facing.getOpposite();
        boolean openFront = level.canSeeSky(door.relative(front).above());
        boolean openBack = level.canSeeSky(door.relative(back).above());
        Direction out;
        if (openFront != openBack) out = openFront ? front : back;
        else out = door.relative(front).distSqr(from) > door.relative(back).distSqr(from) ? front : back;
        BlockPos shape1 = door.relative(out);
        // The outside spot needs two free blocks over a solid floor.
        boolean freeBehind = level.getBlockState(shape1).getCollisionShape(level, shape1).isEmpty()
                && level.getBlockState(shape1.above()).getCollisionShape(level, shape1.above()).isEmpty()
                && level.getBlockState(shape1.below()).isFaceSturdy(level, shape1.below(), Direction.UP);
        // Only the chosen side is tested; if it lacks room the other side is not tried, and the
        // door is skipped.
        return freeBehind ? out : null;
    }
}
