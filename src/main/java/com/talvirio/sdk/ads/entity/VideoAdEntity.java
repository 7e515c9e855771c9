/*
 * Plain data holder for one video ad. It keeps a url list for each playback event, separate
 * impression and click tracker lists, a single click-tracking url, the click-through link and the
 * media file. Every field starts null. The list setters store the caller's ArrayList itself and
 * the getters return it, so a caller that adds to a returned list changes what every other holder
 * of this entity sees.
 */
package com.talvirio.sdk.ads.entity;

import java.util.ArrayList;

/**
 * Tracking urls of a video ad, one list per VAST tracking event, plus impression/click trackers and the
 * click-through url.
 */
public class VideoAdEntity {

    /**
     * VAST creativeView: urls for the moment the creative is first displayed.
     */
    private ArrayList<String> creativeViewPoint;
    private ArrayList<String> startPoint;
    private ArrayList<String> pausePoint;
    private ArrayList<String> resumePoint;
    /**
     * The quartile lists follow the VAST progress events: firstQuartile at 25%, midpoint at 50%
     * and thirdQuartile at 75% of the media duration. For a 40-second video these fall at 10, 20
     * and 30 seconds.
     */
    private ArrayList<String> firstQuartilePoint;
    private ArrayList<String> midPoint;
    private ArrayList<String> thirdQuartilePoint;
    /**
     * VAST complete: playback reached the end of the media.
     */
    private ArrayList<String> completePoint;
    /**
     * Mute and unmute are separate lists, one for each direction of the volume toggle.
     */
    private ArrayList<String> mutePoint;
    private ArrayList<String> unmutePoint;
    private ArrayList<String> rewindPoint;
    /**
     * Expand and collapse form a pair like mute and unmute, each with its own url list.
     */
    private ArrayList<String> expandPoint;
    private ArrayList<String> collapsePoint;
    private ArrayList<String> engagedViewPoint;
    /**
     * Skip and close are separate VAST events: skip ends playback early and close dismisses the
     * player, so their urls are kept apart.
     */
    private ArrayList<String> skipPoint;
    private ArrayList<String> closePoint;
    private ArrayList<String> fullscreenPoint;
    private ArrayList<String> acceptInvitationPoint;
    /**
     * The end-card lists are split by orientation, each holding urls tied to creating the
     * landscape or the portrait end card.
     */
    private ArrayList<String> endCardSrcLandscapeCreatePoint;
    private ArrayList<String> endCardSrcPortraitCreatePoint;
    /**
     * impressionPoint and imptrackers are independent lists; setting one leaves the other null.
     */
    private ArrayList<String> impressionPoint;
    private ArrayList<String> imptrackers;
    /**
     * clickTrackings holds many click urls while clickTracking holds one; the two fields are
     * independent of each other.
     */
    private ArrayList<String> clickTrackings;
    private String clickTracking;
    /**
     * The landing url for a click, distinct from the click tracker urls that only report the
     * click.
     */
    private String clickThrough;
    /**
     * Backs getMediaFile. It may be a remote url or a local path, and nothing here tells which.
     */
    private String mediaFile;

    public ArrayList<String> getCreativeViewPoint() {
        return creativeViewPoint;
    }

    public void setCreativeViewPoint(ArrayList<String> creativeViewPoint) {
        this.creativeViewPoint = creativeViewPoint;
    }

    public ArrayList<String> getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(ArrayList<String> startPoint) {
        this.startPoint = startPoint;
    }

    public void setPausePoint(ArrayList<String> pausePoint) {
        this.pausePoint = pausePoint;
    }

    public void setResumePoint(ArrayList<String> resumePoint) {
        this.resumePoint = resumePoint;
    }

    public ArrayList<String> getFirstQuartilePoint() {
        return firstQuartilePoint;
    }

    public void setFirstQuartilePoint(ArrayList<String> firstQuartilePoint) {
        this.firstQuartilePoint = firstQuartilePoint;
    }

    public ArrayList<String> getMidPoint() {
        return midPoint;
    }

    public void setMidPoint(ArrayList<String> midPoint) {
        this.midPoint = midPoint;
    }

    public ArrayList<String> getThirdQuartilePoint() {
        return thirdQuartilePoint;
    }

    public void setThirdQuartilePoint(ArrayList<String> thirdQuartilePoint) {
        this.thirdQuartilePoint = thirdQuartilePoint;
    }

    public ArrayList<String> getCompletePoint() {
        return completePoint;
    }

    public void setCompletePoint(ArrayList<String> completePoint) {
        this.completePoint = completePoint;
    }

    public ArrayList<String> getMutePoint() {
        return mutePoint;
    }

    public void setMutePoint(ArrayList<String> mutePoint) {
        this.mutePoint = mutePoint;
    }

    public ArrayList<String> getUnmutePoint() {
        return unmutePoint;
    }

    public void setUnmutePoint(ArrayList<String> unmutePoint) {
        this.unmutePoint = unmutePoint;
    }

    public void setRewindPoint(ArrayList<String> rewindPoint) {
        this.rewindPoint = rewindPoint;
    }

    public void setExpandPoint(ArrayList<String> expandPoint) {
        this.expandPoint = expandPoint;
    }

    public void setCollapsePoint(ArrayList<String> collapsePoint) {
        this.collapsePoint = collapsePoint;
    }

    public void setEngagedViewPoint(ArrayList<String> engagedViewPoint) {
        this.engagedViewPoint = engagedViewPoint;
    }

    public ArrayList<String> getSkipPoint() {
        return skipPoint;
    }

    public void setSkipPoint(ArrayList<String> skipPoint) {
        this.skipPoint = skipPoint;
    }

    public ArrayList<String> getClosePoint() {
        return closePoint;
    }

    public void setClosePoint(ArrayList<String> closePoint) {
        this.closePoint = closePoint;
    }

    public void setFullscreenPoint(ArrayList<String> fullscreenPoint) {
        this.fullscreenPoint = fullscreenPoint;
    }

    public void setAcceptInvitationPoint(ArrayList<String> acceptInvitationPoint) {
        this.acceptInvitationPoint = acceptInvitationPoint;
    }

    public ArrayList<String> getEndCardSrcLandscapeCreatePoint() {
        return endCardSrcLandscapeCreatePoint;
    }

    public ArrayList<String> getEndCardSrcPortraitCreatePoint() {
        return endCardSrcPortraitCreatePoint;
    }

    public ArrayList<String> getImpressionPoint() {
        return impressionPoint;
    }

    public void setImpressionPoint(ArrayList<String> impressionPoint) {
        this.impressionPoint = impressionPoint;
    }

    public ArrayList<String> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(ArrayList<String> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public ArrayList<String> getClickTrackings() {
        return clickTrackings;
    }

    public void setClickTrackings(ArrayList<String> clickTrackings) {
        this.clickTrackings = clickTrackings;
    }

    public String getClickTracking() {
        return clickTracking;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    /** The video url (or local path) the rewarded video screen plays. */
    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }
}
