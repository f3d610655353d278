/*
 * Stores per-bone rotation, position and scale as three floats each, plus one weight per bone for
 * each of those channels. clear resets only the weights; copy overwrites every array from another
 * pose.
 */
package com.evtenia.ghostpig.client.rig;

import java.util.Arrays;

/** One blendable pose in TRS form. */
final class Pose {
    final float[] rotation;
    final float[] position;
    final float[] scale;
    final float[] rotationWeight;
    final float[] positionWeight;
    final float[] scaleWeight;

    /**
     * Poses passed to copy need the same bone count, since arraycopy uses this pose's lengths and
     * throws if the source is shorter.
     */
    Pose(int bones) {
        rotation = new float[bones * 3];
        position = new float[bones * 3];
        scale = new float[bones * 3];
        rotationWeight = new float[bones];
        positionWeight = new float[bones];
        scaleWeight = new float[bones];
    }

    /**
     * The stored rotations, positions and scales stay as they were.
     */
    void clear() {
        Arrays.fill(rotationWeight, 0.0f);
        Arrays.fill(positionWeight, 0.0f);
        Arrays.fill(scaleWeight, 0.0f);
    }

    void copy(Pose source) {
        System.arraycopy(source.rotation, 0, rotation, 0, rotation.length);
        System.arraycopy(source.position, 0, position, 0, position.length);
        System.arraycopy(source.scale, 0, scale, 0, scale.length);
        System.arraycopy(source.rotationWeight, 0, rotationWeight, 0, rotationWeight.length);
        System.arraycopy(source.positionWeight, 0, positionWeight, 0, positionWeight.length);
        System.arraycopy(source.scaleWeight, 0, scaleWeight, 0, scaleWeight.length);
    }
}
