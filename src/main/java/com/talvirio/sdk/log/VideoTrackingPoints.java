/*
 * Copies tracking url lists from a map keyed by video event name onto the matching setters of a
 * video ad entity. Each recognised key sets one point and unrecognised keys are ignored. A point
 * whose key is absent keeps its previous value.
 */
package com.talvirio.sdk.log;

import com.talvirio.sdk.ads.entity.VideoAdEntity;

import java.util.ArrayList;
import java.util.Map;

/**
 * Assigns the tracking urls of each video event in the map to the matching point of a video ad entity.
 */
public class VideoTrackingPoints {

    public static void assignTrackingPoints(VideoAdEntity videoAdEntity, Map<String, ArrayList<String>> trackingPoints) {
        // A null or empty map returns before the entity is touched, so the entity is dereferenced
        // only when the map has at least one entry.
        if (trackingPoints == null || trackingPoints.size() == 0) {
            return;
        }
        // Iteration order does not matter, because each key writes its own field; a key mapped to
        // a null list sets that point to null.
        for (String event : trackingPoints.keySet()) {
            // Keys must match exactly, including case: "Start" or "mid_point" match no case and,
            // with no default branch, are skipped. For example, {"start":[u1], "midpoint":[u2,u3]}
            // sets startPoint to [u1] and midPoint to [u2,u3].
            switch (event) {
                case "creativeView":
                    videoAdEntity.setCreativeViewPoint(trackingPoints.get(event));
                    break;
                case "start":
                    videoAdEntity.setStartPoint(trackingPoints.get(event));
                    break;
                case "pause":
                    videoAdEntity.setPausePoint(trackingPoints.get(event));
                    break;
                case "resume":
                    videoAdEntity.setResumePoint(trackingPoints.get(event));
                    break;
                case "firstQuartile":
                    videoAdEntity.setFirstQuartilePoint(trackingPoints.get(event));
                    break;
                case "midpoint":
                    videoAdEntity.setMidPoint(trackingPoints.get(event));
                    break;
                case "thirdQuartile":
                    videoAdEntity.setThirdQuartilePoint(trackingPoints.get(event));
                    break;
                case "complete":
                    videoAdEntity.setCompletePoint(trackingPoints.get(event));
                    break;
                case "mute":
                    videoAdEntity.setMutePoint(trackingPoints.get(event));
                    break;
                case "unmute":
                    videoAdEntity.setUnmutePoint(trackingPoints.get(event));
                    break;
                case "rewind":
                    videoAdEntity.setRewindPoint(trackingPoints.get(event));
                    break;
                case "expand":
                    videoAdEntity.setExpandPoint(trackingPoints.get(event));
                    break;
                case "collapse":
                    videoAdEntity.setCollapsePoint(trackingPoints.get(event));
                    break;
                case "engagedView":
                    videoAdEntity.setEngagedViewPoint(trackingPoints.get(event));
                    break;
                case "skip":
                    videoAdEntity.setSkipPoint(trackingPoints.get(event));
                    break;
                case "close":
                    videoAdEntity.setClosePoint(trackingPoints.get(event));
                    break;
                case "fullscreen":
                    videoAdEntity.setFullscreenPoint(trackingPoints.get(event));
                    break;
                case "acceptInvitation":
                    videoAdEntity.setAcceptInvitationPoint(trackingPoints.get(event));
                    break;
            }
        }

    }

}
