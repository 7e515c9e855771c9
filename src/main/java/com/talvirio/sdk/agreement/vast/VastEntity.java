/*
 * Plain holder that the parser fills and VastPlayerActivity reads. Each setter stores the given
 * reference as it is, with no copy and no check, and each getter returns that reference, so a
 * field reads null until its setter runs.
 */
package com.talvirio.sdk.agreement.vast;

import java.util.List;
import java.util.Map;

/**
 * A parsed VAST ad: title, creative id, impression urls (the first one and all of them), click-through and
 * click trackers, tracking urls by event name, media files and the media file and companion ad chosen for the
 * target size.
 */
public class VastEntity {

    private String adTitle;
    private String createId;
    /**
     * Holds a single url; on video start VastPlayerActivity posts imptrackers, not this field.
     */
    private String impression;
    private List<String> imptrackers;
    private String clickThrough;
    /**
     * Posted by VastPlayerActivity each time a click opens a non-empty url, before the link is
     * opened, so repeated clicks post again.
     */
    private List<String> clickTrackings;
    /**
     * Keyed by the VAST event name the player reports, such as "start" or "firstQuartile"; an
     * event with no key gives a null list and nothing is posted.
     */
    private Map<String, List<String>> trackingEvents;
    private List<VideoAdMediaFileEntity> mediaFiles;
    /**
     * VastPlayerActivity will not show the ad while this is null: it reports error -1, "no vast
     * ad", and finishes; otherwise it plays this file's getMediaFile.
     */
    private VideoAdMediaFileEntity currentMediaFile;
    /**
     * May be null: then no end card is shown, and a tap on the end card opens clickThrough instead
     * of the companion's own link.
     */
    private VideoAdCompanionAdEntity currentCompanionAd;

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getImpression() {
        return impression;
    }

    public void setImpression(String impression) {
        this.impression = impression;
    }

    public List<String> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(List<String> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public List<String> getClickTrackings() {
        return clickTrackings;
    }

    public void setClickTrackings(List<String> clickTrackings) {
        this.clickTrackings = clickTrackings;
    }

    public Map<String, List<String>> getTrackingEvents() {
        return trackingEvents;
    }

    public void setTrackingEvents(Map<String, List<String>> trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    public List<VideoAdMediaFileEntity> getMediaFiles() {
        return mediaFiles;
    }

    public void setMediaFiles(List<VideoAdMediaFileEntity> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    public VideoAdMediaFileEntity getCurrentMediaFile() {
        return currentMediaFile;
    }

    public void setCurrentMediaFile(VideoAdMediaFileEntity currentMediaFile) {
        this.currentMediaFile = currentMediaFile;
    }

    public VideoAdCompanionAdEntity getCurrentCompanionAd() {
        return currentCompanionAd;
    }

    public void setCurrentCompanionAd(VideoAdCompanionAdEntity currentCompanionAd) {
        this.currentCompanionAd = currentCompanionAd;
    }
}
