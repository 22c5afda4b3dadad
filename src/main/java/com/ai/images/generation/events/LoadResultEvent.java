/*
 * CollectionFragment posts this with isFromHistory set to true when a history row is tapped.
 */
package com.ai.images.generation.events;

public class LoadResultEvent {
    public String generateID;
    public boolean isFromHistory;

    public LoadResultEvent(String generateID, boolean isFromHistory) {
        this.generateID = generateID;
        this.isFromHistory = isFromHistory;
    }
}
