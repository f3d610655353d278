/*
 * Records, per layer, the last clip name, its start time and a play counter. play ignores layers
 * outside 0 to LAYERS - 1, while the getters index directly and throw for them.
 */
package com.evtenia.ghostpig.common.anim;

/**
 * What one animated entity is currently playing on each of its layers: {@code name} is
 * the clip, {@code started} the time it began, and {@code serial} climbs on every play.
 */
public final class AnimState {
    public static final int MAIN = 0;
    public static final int ACTION = 1;
    public static final int EYES = 2;
    public static final int LAYERS = 3;

    /**
     * A layer never played reads a null name, start 0 and serial 0.
     */
    private final String[] names = new String[LAYERS];
    private final float[] started = new float[LAYERS];
    private final int[] serials = new int[LAYERS];
    private Object view;

    public void play(int layer, String name, float at) {
        if (layer < 0 || layer >= LAYERS) {
            return;
        }
        names[layer] = name;
        started[layer] = at;
        // The counter climbs even when the same name is played again, so a reader can tell a
        // restart from a clip that continues.
        serials[layer]++;
    }

    public String name(int layer) {
        return names[layer];
    }

    public float started(int layer) {
        return started[layer];
    }

    public int serial(int layer) {
        return serials[layer];
    }

    /** An opaque view object attached to this state. */
    public Object view() {
        return view;
    }

    public void view(Object record) {
        this.view = record;
    }
}
