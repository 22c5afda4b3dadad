/*
 * Empty marker event, so posting it alone tells subscribers a click happened.
 */
package com.ai.images.generation.events;

public class UserLogoClickEvent {
}
