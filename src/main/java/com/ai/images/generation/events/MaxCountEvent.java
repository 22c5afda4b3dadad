/*
 * Empty marker event, so its type alone is the signal to subscribers.
 */
package com.ai.images.generation.events;

public class MaxCountEvent {
}
