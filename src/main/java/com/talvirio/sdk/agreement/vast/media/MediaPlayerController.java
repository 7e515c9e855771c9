package com.talvirio.sdk.agreement.vast.media;

/**
 * Controller slot of VideoPlayView. The view only declares a field of this type and drives its
 * MediaPlayer itself, so there are no members.
 */
public class MediaPlayerController {
}
