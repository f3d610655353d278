/*
 * Lets animation code reach an entity's state and loop clip without knowing its type.
 */
package com.evtenia.ghostpig.common.anim;

/**
 * An entity with an animation state. {@code mainLoop} names the clip that loops on the
 * MAIN layer.
 */
public interface Animated {
    AnimState animState();

    String mainLoop();
}
