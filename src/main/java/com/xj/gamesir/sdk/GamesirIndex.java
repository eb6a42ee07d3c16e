package com.xj.gamesir.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The gamepad slots (1, 2, ...) that Unity knows the connected pads by, one per connection hash.
 */
public class GamesirIndex {

    private static final Map<Integer, Integer> slots = new HashMap<>();

    /** The slot of the pad with this hash; a new pad gets the lowest free slot. */
    public static synchronized int getGamepadIndex(int hash) {
        Integer slot = slots.get(hash);
        if (slot == null) {
            slot = 1;
            while (slots.containsValue(slot)) {
                slot++;
            }
            slots.put(hash, slot);
        }
        return slot;
    }

    /** Frees the slot of the pad with this hash. */
    public static synchronized void removeGamepadIndex(int hash) {
        slots.remove(hash);
    }
}
