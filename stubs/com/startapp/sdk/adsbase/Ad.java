// Stand-in for the StartApp SDK (not available here): the base of the loadable ads; holds the
// reason of the last failed load.
package com.startapp.sdk.adsbase;

public class Ad {

    private String errorMessage;

    protected Ad() {
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    protected void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
