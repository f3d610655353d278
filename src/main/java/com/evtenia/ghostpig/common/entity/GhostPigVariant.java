/*
 * Names the ghost pig variants, each tied to the GhostPigState it starts in, and answers
 * per-variant checks. isEventVariant holds for all but STANDARD, isFixedScare for four variants,
 * and canDealDamage for all but STALKER and WINDOW.
 */
package com.evtenia.ghostpig.common.entity;

public enum GhostPigVariant {
    STANDARD(GhostPigState.STALK),
    STALKER(GhostPigState.STALK),
    CHASER(GhostPigState.CHASE),
    CAVE(GhostPigState.CRAWL),
    SURFACE(GhostPigState.WATCHING),
    CEILING(GhostPigState.CEILING),
    WINDOW(GhostPigState.WINDOW),
    JUMPSCARE(GhostPigState.CHASE);

    private final GhostPigState defaultState;

    GhostPigVariant(GhostPigState defaultState) {
        this.defaultState = defaultState;
    }

    public GhostPigState defaultState() {
        return defaultState;
    }

    public boolean isEventVariant() {
        return this != STANDARD;
    }

    public boolean isFixedScare() {
        return this == STALKER || this == CEILING || this == WINDOW || this == JUMPSCARE;
    }

    public boolean canDealDamage() {
        return this == STANDARD || this == CHASER || this == CAVE || this == SURFACE
                || this == CEILING || this == JUMPSCARE;
    }

    public static GhostPigVariant byId(int id) {
        GhostPigVariant[] values = values();
        // Indexes values() in declaration order, so an out-of-range id such as -1 or 8 yields
        // STANDARD rather than throwing.
        return id >= 0 && id < values.length ? values[id] : STANDARD;
    }
}
