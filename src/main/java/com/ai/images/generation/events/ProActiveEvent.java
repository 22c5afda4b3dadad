/*
 * Carries a single purchase flag to subscribers, with no other state.
 */
package com.ai.images.generation.events;

public class ProActiveEvent {
    public boolean isPurchased;

    public ProActiveEvent(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }
}
