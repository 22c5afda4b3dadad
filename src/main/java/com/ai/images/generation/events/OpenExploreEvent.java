/*
 * Wraps the explore item that ExploreFragment posts when one of its list rows is tapped.
 */
package com.ai.images.generation.events;

import com.ai.images.generation.models.ExploreItem;

public class OpenExploreEvent {
    public ExploreItem exploreItem;

    public OpenExploreEvent(ExploreItem exploreItem) {
        this.exploreItem = exploreItem;
    }
}
