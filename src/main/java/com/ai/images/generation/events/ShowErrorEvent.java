/*
 * Carries error text for a subscriber to show, and nothing stops it from being null.
 */
package com.ai.images.generation.events;

public class ShowErrorEvent {
    public String errorText;

    public ShowErrorEvent(String errorText) {
        this.errorText = errorText;
    }
}
