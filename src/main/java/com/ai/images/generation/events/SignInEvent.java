/*
 * Carries the chosen sign-up method to subscribers as a bare int code.
 */
package com.ai.images.generation.events;

public class SignInEvent {
    public int signupMethod;

    public SignInEvent(int signupMethod) {
        this.signupMethod = signupMethod;
    }
}
