package com.ralrilor.utils.viewer.ads.adinfo;

/**
 * An ad on screen: the package it promotes.
 */
public class AdInfo {
    private String pkgName;

    public String getPkgName() {
        // Null until something assigns the field.
        return pkgName;
    }
}
