/*
 * Carries the signed-in user's photo Uri to subscribers of this event.
 */
package com.ai.images.generation.events;

import android.net.Uri;

public class SignInSuccessEvent {
    public Uri userPhotoUri;

    public SignInSuccessEvent(Uri userPhotoUri) {
        this.userPhotoUri = userPhotoUri;
    }
}
