/*
 * parseAgreementData turns VAST XML into a VastEntity on a ThreadPool worker and posts the result
 * to the main thread. It picks the media file and the companion whose sizes are nearest the
 * requested AgreementAdSize. show keeps the entity and its listener in singleton fields and starts
 * VastPlayerActivity, which reads them back through getShowingEntity and getShowListener. The
 * static helpers walk the DOM with getElementsByTagName, which matches descendants at any depth,
 * not just direct children.
 */
package com.talvirio.sdk.agreement;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvirio.sdk.agreement.vast.VastEntity;
import com.talvirio.sdk.agreement.vast.VideoAdCompanionAdEntity;
import com.talvirio.sdk.agreement.vast.VideoAdMediaFileEntity;
import com.talvirio.sdk.agreement.vast.ui.VastPlayerActivity;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.net.util.ThreadPool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses VAST ads and shows them in VastPlayerActivity.
 */
public class AgreementManager {

    /**
     * Guarded by the synchronized getInstance.
     */
    private static AgreementManager instance;

    /**
     * Delivers parse results on the main looper whatever thread the caller used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaced by each show that passes its checks. A failed show leaves the previous entity and
     * listener in place.
     */
    private VastEntity showingEntity;
    private AgreementShowListener showListener;

    public static synchronized AgreementManager getInstance() {
        if (instance == null) {
            instance = new AgreementManager();
        }
        return instance;
    }

    /**
     * Parses the VAST XML on a worker thread and reports on the main thread. Success needs an
     * InLine ad with at least one media file; the media file and companion closest to size are
     * made the current ones.
     */
    public void parseAgreementData(final AgreementAdSize size, final String vastXml, final AgreementParseListener listener) {
        // Runs synchronously on the caller's thread, before the worker starts.
        if (listener != null) {
            listener.onStartParse();
        }
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VastEntity entity = null;
                // Any exception, such as malformed XML, leaves entity null and leads to
                // onParseFailed.
                try {
                    entity = parseVast(size, vastXml);
                } catch (Exception e) {
                    AdLogger.log("AgreementManager parse vast failed:" + e);
                }
                final VastEntity result = entity;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a listener the parse still runs, but its result is dropped.
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onParseSuccess(result);
                        } else {
                            listener.onParseFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the player for the entity's current media file. The entity and listener are kept
     * here for the player until the next show.
     */
    public void show(Context context, VastEntity entity, AgreementShowListener listener) {
        // A missing context, entity or media URL fails synchronously with -1, and the player is
        // not started.
        if (context == null || entity == null || entity.getCurrentMediaFile() == null
                || TextUtils.isEmpty(entity.getCurrentMediaFile().getMediaFile())) {
            if (listener != null) {
                listener.onShowError(-1, "no media file");
            }
            return;
        }
        showingEntity = entity;
        showListener = listener;
        Intent intent = new Intent(context, VastPlayerActivity.class);
        // Android requires this flag to start an Activity from a context that is not itself an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public VastEntity getShowingEntity() {
        return showingEntity;
    }

    public AgreementShowListener getShowListener() {
        return showListener;
    }

    private static VastEntity parseVast(AgreementAdSize size, String xml) throws Exception {
        // Empty XML yields null, and therefore onParseFailed.
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        // The trim matters because an XML declaration preceded by whitespace makes the parser
        // throw.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml.trim())));
        // InLine is found at any depth under the root. A VAST with no InLine element yields null.
        Element inLine = firstElement(document.getDocumentElement(), "InLine");
        if (inLine == null) {
            return null;
        }
        VastEntity entity = new VastEntity();
        entity.setAdTitle(firstText(inLine, "AdTitle"));

        List<String> impressions = allTexts(inLine, "Impression");
        entity.setImptrackers(impressions);
        // Blank Impression texts have already been dropped, so the first non-blank URL becomes the
        // single impression.
        entity.setImpression(impressions.isEmpty() ? null : impressions.get(0));

        NodeList creatives = inLine.getElementsByTagName("Creative");
        // Creatives are visited in document order. Those without a Linear are skipped, and the
        // loop stops after the first one that has a Linear.
        for (int i = 0; i < creatives.getLength(); i++) {
            Element creative = (Element) creatives.item(i);
            Element linear = firstElement(creative, "Linear");
            if (linear == null) {
                continue;
            }
            entity.setCreateId(creative.getAttribute("id"));
            entity.setClickThrough(firstText(linear, "ClickThrough"));
            entity.setClickTrackings(allTexts(linear, "ClickTracking"));
            entity.setTrackingEvents(trackingEvents(linear));

            List<VideoAdMediaFileEntity> mediaFiles = new ArrayList<>();
            NodeList files = linear.getElementsByTagName("MediaFile");
            for (int j = 0; j < files.getLength(); j++) {
                Element file = (Element) files.item(j);
                String url = text(file);
                // A MediaFile with no URL text is left out and never becomes a candidate.
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                VideoAdMediaFileEntity mediaFile = new VideoAdMediaFileEntity();
                mediaFile.setMediaFile(url);
                mediaFile.setType(file.getAttribute("type"));
                mediaFile.setWidth(intAttribute(file, "width"));
                mediaFile.setHeight(intAttribute(file, "height"));
                mediaFiles.add(mediaFile);
            }
            entity.setMediaFiles(mediaFiles);
            break;
        }
        // No Linear creative, or one with no usable MediaFile, makes the whole parse fail.
        if (entity.getMediaFiles() == null || entity.getMediaFiles().isEmpty()) {
            return null;
        }
        entity.setCurrentMediaFile(closestMediaFile(entity.getMediaFiles(), size));

        // Companions are searched across the whole InLine, and each one needs a StaticResource
        // image.
        NodeList companions = inLine.getElementsByTagName("Companion");
        VideoAdCompanionAdEntity current = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < companions.getLength(); i++) {
            Element companion = (Element) companions.item(i);
            String image = firstText(companion, "StaticResource");
            if (TextUtils.isEmpty(image)) {
                continue;
            }
            VideoAdCompanionAdEntity companionAd = new VideoAdCompanionAdEntity();
            companionAd.setImgUrl(image);
            companionAd.setWidth(intAttribute(companion, "width"));
            companionAd.setHeight(intAttribute(companion, "height"));
            companionAd.setClickThrough(firstText(companion, "CompanionClickThrough"));
            int distance = distance(companionAd.getWidth(), companionAd.getHeight(), size);
            // The strict < keeps the first of tied companions. With a null size every distance is
            // 0, so the first usable companion wins.
            if (distance < best) {
                best = distance;
                current = companionAd;
            }
        }
        // May be null: an ad without a usable companion still parses successfully.
        entity.setCurrentCompanionAd(current);
        return entity;
    }

    /**
     * An mp4 file is preferred; among the candidates the one whose size is closest wins.
     */
    private static VideoAdMediaFileEntity closestMediaFile(List<VideoAdMediaFileEntity> files, AgreementAdSize size) {
        // Example at size 1280x720: A mp4 640x360, B webm 1280x720, C mp4 1920x1080. B is skipped
        // because an mp4 exists. A and C both score 1000, and A is kept since a tie does not
        // replace it.
        boolean hasMp4 = false;
        for (VideoAdMediaFileEntity file : files) {
            hasMp4 |= isMp4(file);
        }
        VideoAdMediaFileEntity current = null;
        int best = Integer.MAX_VALUE;
        for (VideoAdMediaFileEntity file : files) {
            if (hasMp4 && !isMp4(file)) {
                continue;
            }
            int distance = distance(file.getWidth(), file.getHeight(), size);
            // The current == null test makes the first candidate win even before any distance has
            // been compared.
            if (current == null || distance < best) {
                best = distance;
                current = file;
            }
        }
        return current;
    }

    private static boolean isMp4(VideoAdMediaFileEntity file) {
        // Matches a type such as "video/mp4" or a URL containing ".mp4" in any case. getMediaFile
        // is non-null because only non-empty URLs were added.
        return (file.getType() != null && file.getType().contains("mp4"))
                || file.getMediaFile().toLowerCase().contains(".mp4");
    }

    /**
     * Sum of the absolute width and height differences: 640x360 against 1280x720 gives 640 + 360 =
     * 1000. A null size gives 0 for every file, so no file is preferred.
     */
    private static int distance(int width, int height, AgreementAdSize size) {
        if (size == null) {
            return 0;
        }
        return Math.abs(width - size.getWidth()) + Math.abs(height - size.getHeight());
    }

    /**
     * Groups the Tracking URLs under their event attribute, keeping document order within each
     * event. Tracking elements with blank text are skipped.
     */
    private static Map<String, List<String>> trackingEvents(Element linear) {
        Map<String, List<String>> events = new HashMap<>();
        NodeList trackings = linear.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            String url = text(tracking);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            String event = tracking.getAttribute("event");
            List<String> urls = events.get(event);
            if (urls == null) {
                urls = new ArrayList<>();
                events.put(event, urls);
            }
            urls.add(url);
        }
        return events;
    }

    private static Element firstElement(Element parent, String tag) {
        if (parent == null) {
            return null;
        }
        // getElementsByTagName never returns the element it is called on, so a parent that itself
        // has the tag is returned directly.
        if (tag.equals(parent.getTagName())) {
            return parent;
        }
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
    }

    /**
     * Null when the tag is absent; otherwise the trimmed text of the first match.
     */
    private static String firstText(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? text(nodes.item(0)) : null;
    }

    private static List<String> allTexts(Element parent, String tag) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = text(nodes.item(i));
            if (!TextUtils.isEmpty(text)) {
                texts.add(text);
            }
        }
        return texts;
    }

    private static String text(Node node) {
        // getTextContent joins all descendant text, CDATA included, and the trim strips the
        // whitespace that often surrounds URLs in CDATA.
        String text = node.getTextContent();
        return text == null ? null : text.trim();
    }

    private static int intAttribute(Element element, String name) {
        try {
            // " 640 " parses to 640 after the trim. A value of "640px" or a missing attribute
            // gives 0.
            return Integer.parseInt(element.getAttribute(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
