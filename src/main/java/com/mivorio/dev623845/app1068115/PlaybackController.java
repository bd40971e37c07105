/*
 * A namespace for PlaybackState; AdsTest puts its names into the audio broadcasts.
 */
package com.mivorio.dev623845.app1068115;

/** The player's states, as the audio service broadcasts them. */
public final class PlaybackController {
    public enum PlaybackState { Stopped, Playing, Paused }

    private PlaybackController() {
    }
}
