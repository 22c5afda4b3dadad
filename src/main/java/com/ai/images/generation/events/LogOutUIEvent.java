/*
 * Empty marker event, so only its type carries meaning for subscribers.
 */
package com.ai.images.generation.events;

public class LogOutUIEvent {
}
