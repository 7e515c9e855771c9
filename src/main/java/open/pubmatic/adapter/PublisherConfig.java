package open.pubmatic.adapter;

import android.os.Bundle;

/**
 * PublisherConfig holds publisher details read from server parameters.
 */
public class PublisherConfig {
    
    public final String publisherId;
    public final int profileId;
    public final String adUnitId;
    
    /**
     * Constructor to set publisher details
     * @param publisherId publisher Id for OpenWrap
     * @param profileId Profile Id associated with publisher account
     * @param adUnitId adUnit Id
     */
    public PublisherConfig(String publisherId, int profileId, String adUnitId) {
        this.publisherId = publisherId;
        this.profileId = profileId;
        this.adUnitId = adUnitId;
    }
    
    /**
     * Factory method to construct PublisherConfig from bundle.
     *
     * @param adUnitId ad unit ID.
     * @param bundle bundle object carrying server parameters.
     * @return PublisherConfig with loaded parameters or {@code null} if the profile id is missing.
     */
    public static PublisherConfig fromBundle(String adUnitId, Bundle bundle) {
        String publisherId = null;
        // Boxed so that a missing key can be told apart from a stored zero.
        Integer profileId = null;
        
        if (bundle != null) {
            publisherId = bundle.getString("publisher_id");
            // getInt returns 0 for an absent key, so presence is checked first; otherwise a
            // missing id would look like profile 0.
            if (bundle.containsKey("profile_id")) {
                profileId = bundle.getInt("profile_id");
            }
        }
        
        // Only the profile id is required; publisherId may be null here, including when the bundle
        // itself is null.
        if (profileId != null) {
            return new PublisherConfig(publisherId, profileId, adUnitId);
        } else {
            return null;
        }
    }
}
