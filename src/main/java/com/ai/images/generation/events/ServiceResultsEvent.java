/*
 * Wraps an AIIGService.AIIGResult so subscribers receive the service's result object.
 */
package com.ai.images.generation.events;

import com.ai.images.generation.service.AIIGService;

public class ServiceResultsEvent {
    public AIIGService.AIIGResult aiigResult;

    public ServiceResultsEvent(AIIGService.AIIGResult aiigResult) {
        this.aiigResult = aiigResult;
    }
}
