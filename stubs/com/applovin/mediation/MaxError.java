// Stand-in for AppLovin MAX (not available here): a load or display error.
package com.applovin.mediation;

public interface MaxError {

    int getCode();

    String getMessage();
}
