// Stand-in for the Unity Ads SDK 4 (not available here): the result of a load, with the placement
// id.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {

    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
