/*
 * Lists the ghost pig's behaviour states; byId turns an index in declaration order back into a
 * constant and falls back to STALK for anything outside 0 to 7, e.g. -1 or 8.
 */
package com.evtenia.ghostpig.common.entity;

public enum GhostPigState {
    WATCHING,
    WALK,
    CRAWL,
    CHASE,
    STALK,
    FLEE,
    CEILING,
    WINDOW;

    public static GhostPigState byId(int id) {
        GhostPigState[] values = values();
        return id >= 0 && id < values.length ? values[id] : STALK;
    }
}
