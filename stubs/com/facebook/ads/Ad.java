// Stand-in for the Facebook Audience Network SDK (not available here): the common ad interface.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();

    boolean isAdInvalidated();

    void destroy();
}
