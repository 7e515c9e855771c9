/*
 * Resolves URLs by walking HTTP redirects one hop at a time. followRedirect and
 * followRedirectWithTrack screen out empty URLs and deep links, then hand off to a retry routine
 * that calls fetchRedirectLocation(WithTrack) for one asynchronous request, reads the Location
 * header, and recurses on each new URL until the URL stops changing, becomes a deep link, or the
 * retry budget runs out. All requests share one lazily built OkHttp client that does not follow
 * redirects itself. The WithTrack variants repeat the same logic while reporting each hop and the
 * overall outcome through FirebaseLog.
 */
package com.talvirio.sdk.utils;

import android.text.TextUtils;

import com.talvirio.sdk.other.FirebaseLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public class UrlRedirectUtils {
    /**
     * Shared by both fetch methods and built on first use; redirects are off so each response's
     * Location header reaches this code instead of being followed.
     */
    static OkHttpClient client = null;

    /**
     * times is the number of extra hops allowed after the first request; results reach callback,
     * possibly on an OkHttp worker thread, and only through onUrlResolved or onFailure.
     */
    public static void followRedirect(String url, final int times, final RedirectCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (null != callback) callback.onFailure(url, -1, "url is null");
        } else {
            // Deep links, Play Store links and any URL not starting with http are returned as they
            // are, with no request.
            if (shouldSkipRedirect(url)) {
                if (null != callback) callback.onUrlResolved(url);
            } else {
                // Hands off to the recursive hop loop with times as the remaining retry budget.
                followRedirectRetry(times, url, callback);
            }

        }
    }

    /**
     * Sends one GET to url and reports once through callback: the next URL (or url itself when
     * there is nothing to follow), a timeout, or a failure. url must be non-null; strings not
     * starting with http fail with "url error" and no request. callback may be null, and every
     * call on it is guarded.
     */
    public static void fetchRedirectLocation(final String url, final RedirectCallback callback) {
        final long st = System.currentTimeMillis();

        Request.Builder httpRequestBuilder = new Request.Builder();
        httpRequestBuilder.header("accept", "*/*");
        httpRequestBuilder.header("connection", "Keep-Alive");
        // A prefix of http also matches https, so this accepts both schemes.
        if (url.startsWith("http") || url.startsWith("https")) {
            Request request = httpRequestBuilder.url(url).get().build();

            if (null == client) {
                // Connect, write and read each time out after 10 seconds, and callTimeout also
                // caps the whole call at 10 seconds.
                client = new OkHttpClient().newBuilder()
                        .followRedirects(false)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .callTimeout(10, TimeUnit.SECONDS)
                        .build();
            }

            client.writeTimeoutMillis();

            // enqueue returns at once; OkHttp calls the callback below on its own worker thread.
            client.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            long et = System.currentTimeMillis();

                            // Both timeout types go to onTimeout; every other IOException becomes
                            // onFailure with code -1 and the exception text.
                            if (e instanceof ConnectTimeoutException) {
                                if (null != callback) callback.onTimeout(url);
                            } else if (e instanceof SocketTimeoutException) {
                                //可以判定为 read time out
                                if (null != callback) callback.onTimeout(url);
                            } else {
                                if (null != callback)
                                    callback.onFailure(url, -1, "exception:" + e.toString());
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            long et = System.currentTimeMillis();

                            int statusCode = response.code();
                            // Closing releases the body; the status code was read first and the
                            // headers stay usable.
                            response.close();

                            // Redirects (301, 302, 303, 307, 308) and 200 are inspected for
                            // Location; other codes and a missing Location resolve to the request
                            // URL itself, which ends the redirect chain.
                            if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                                    statusCode == HttpURLConnection.HTTP_SEE_OTHER || statusCode == 307 || statusCode == 308 ||
                                    statusCode == HttpURLConnection.HTTP_OK) {
                                String location = response.headers().get("Location");
                                if (!TextUtils.isEmpty(location)) {
                                    //有些时候，location没有host，需要手动加上
                                    if (location.startsWith("/")) {
                                        URL originUrl = new URL(url);
                                        String protocol = originUrl.getProtocol();
                                        String host = originUrl.getHost();
                                        int port = originUrl.getPort();

                                        StringBuilder locationUrl = new StringBuilder();
                                        locationUrl.append(protocol)
                                                .append("://")
                                                .append(host);

                                        // Port 80 and the absent port (-1) are left out; any other
                                        // explicit port, 443 included, is kept.
                                        if (port > 0 && port != 80) {
                                            locationUrl.append(":")
                                                    .append(port);
                                        }

                                        locationUrl.append(location);
                                        location = locationUrl.toString();
                                        if (null != callback) callback.onUrlResolved(location);
                                    } else if (UrlRedirectUtils.isMarketUrl(location)) {
                                        if (null != callback) {
                                            callback.onUrlResolved(location);
                                        }
                                    } else {
                                        if (null != callback) {
                                            callback.onUrlResolved(location);
                                        }
                                    }
                                } else {
                                    if (null != callback) callback.onUrlResolved(url);
                                }
                            } else {
                                if (null != callback) callback.onUrlResolved(url);
                            }
                        }
                    });
        } else {
            if (null != callback) callback.onFailure(url, -1, "url error");

        }
    }

    /**
     * Same screening as followRedirect, plus chain-level tracking: status -1 is logged at start, 0
     * on failure and 1 on success, with the start and end URLs and a short reason. The parameter
     * order differs from fetchRedirectLocationWithTrack.
     */
    public static void followRedirectWithTrack(String url, String placement, final String adSource, final boolean isNewUser, final int retry, final RedirectCallback callback) {
        FirebaseLog.getInstance().trackUrlRedirectStatus(isNewUser, adSource, placement, -1, url, url, "http", "");

        if (TextUtils.isEmpty(url)) {
            if (null != callback) callback.onFailure(url, -1, "url is null");
            FirebaseLog.getInstance().trackUrlRedirectStatus(isNewUser, adSource, placement, 0, url, url, "http", "url is null");
        } else {
            if (shouldSkipRedirect(url)) {
                if (null != callback) callback.onUrlResolved(url);
                // Logged as success with reason deeplink because no request is needed.
                FirebaseLog.getInstance().trackUrlRedirectStatus(isNewUser, adSource, placement, 1, url, url, "http", "deeplink");
            } else {
                followRedirectRetryWithTrack(retry, placement, adSource, isNewUser, url, callback);
            }
        }
    }

    /**
     * Per-hop version of fetchRedirectLocation that also logs each request through
     * trackUrlRedirectRequestStatus with its elapsed milliseconds; -1 marks the start, with cost
     * 0.
     */
    public static void fetchRedirectLocationWithTrack(final boolean isNewUser, final String adSource, final String placement, final String url, final RedirectCallback callback) {
        final long st = System.currentTimeMillis();
        FirebaseLog.getInstance().trackUrlRedirectRequestStatus(isNewUser, adSource, placement, -1, url, "", "http", "", 0l);

        Request.Builder httpRequestBuilder = new Request.Builder();
        httpRequestBuilder.header("accept", "*/*");
        httpRequestBuilder.header("connection", "Keep-Alive");
        if (url.startsWith("http") || url.startsWith("https")) {
            Request request = httpRequestBuilder.url(url).get().build();

            if (null == client) {
                client = new OkHttpClient().newBuilder()
                        .followRedirects(false)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .callTimeout(10, TimeUnit.SECONDS)
                        .build();
            }

            client.writeTimeoutMillis();

            client.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            long et = System.currentTimeMillis();
                            // cost is the time from entering this method to this callback, in
                            // milliseconds.
                            long cost = et - st;

                            if (e instanceof ConnectTimeoutException) {
                                FirebaseLog.getInstance().trackUrlRedirectRequestStatus(isNewUser, adSource, placement, 0, url, "", "http", "connect timeout", cost);
                                if (null != callback) callback.onTimeout(url);
                            } else if (e instanceof SocketTimeoutException) {
                                FirebaseLog.getInstance().trackUrlRedirectRequestStatus(isNewUser, adSource, placement, 0, url, "", "http", "socket timeout", cost);
                                //可以判定为 read time out
                                if (null != callback) callback.onTimeout(url);
                            } else {
                                FirebaseLog.getInstance().trackUrlRedirectRequestStatus(isNewUser, adSource, placement, 0, url, "", "http", e.toString(), cost);
                                if (null != callback)
                                    callback.onFailure(url, -1, "exception:" + e.toString());
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            long et = System.currentTimeMillis();
                            long cost = et - st;

                            int statusCode = response.code();
                            response.close();

                            if (statusCode == HttpURLConnection.HTTP_MOVED_PERM || statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                                    statusCode == HttpURLConnection.HTTP_SEE_OTHER || statusCode == 307 || statusCode == 308 ||
                                    statusCode == HttpURLConnection.HTTP_OK) {
                                String location = response.headers().get("Location");
                                if (!TextUtils.isEmpty(location)) {
                                    //有些时候，location没有host，需要手动加上
                                    if (location.startsWith("/")) {
                                        URL originUrl = new URL(url);
                                        String protocol = originUrl.getProtocol();
                                        String host = originUrl.getHost();
                                        int port = originUrl.getPort();

                                        StringBuilder locationUrl = new StringBuilder();
                                        locationUrl.append(protocol)
                                                .append("://")
                                                .append(host);

                                        if (port > 0 && port != 80) {
                                            locationUrl.append(":")
                                                    .append(port);
                                        }

                                        locationUrl.append(location);
                                        location = locationUrl.toString();
                                        // The reasons add prefix, market and unexpected location
                                        // only tell the three Location cases apart in the log; all
                                        // of them deliver the location to callback.
                                        FirebaseLog.getInstance().trackUrlRedirectRequestStatus(isNewUser, adSource, placement, 1, url, location, "http", "add prefix", cost);
                                        if (null != callback) callback.onUrlResolved(location);
                                    } else if (UrlRedirectUtils.isMarketUrl(location)) {
                                        FirebaseLog.getInstance().trackUrlRedirectRequestStatus(isNewUser, adSource, placement, 1, url, location, "http", "market", cost);
                                        if (null != callback) {
                                            callback.onUrlResolved(location);
                                        }
                                    } else {
                                        FirebaseLog.getInstance().trackUrlRedirectRequestStatus(isNewUser, adSource, placement, 1, url, location, "http", "unexpected location", cost);
                                        if (null != callback) {
                                            callback.onUrlResolved(location);
                                        }
                                    }
                                } else {
                                    // No Location: logged as success with an empty or null target,
                                    // and resolved to the request URL.
                                    FirebaseLog.getInstance().trackUrlRedirectRequestStatus(isNewUser, adSource, placement, 1, url, location, "http", "", cost);
                                    if (null != callback) callback.onUrlResolved(url);
                                }
                            } else {
                                if (null != callback) {
                                    callback.onUrlResolved(url);
                                }
                                // Other status codes still resolve to url, so the chain ends
                                // normally, but they are logged as failure with the code as text,
                                // e.g. "404".
                                FirebaseLog.getInstance().trackUrlRedirectRequestStatus(isNewUser, adSource, placement, 0, url, "", "http", statusCode + "", cost);
                            }
                        }
                    });
        } else {
            if (null != callback) callback.onFailure(url, -1, "url error");

        }
    }

    public static boolean isDeepLinkUrl(String url) {
        return !TextUtils.isEmpty(url) &&
                (url.startsWith("https://play.google.com/store/apps") || !url.startsWith("http") && !url.startsWith("https"));
    }

    public static boolean isIntentUrl(String url) {
        return !TextUtils.isEmpty(url) &&
                (url.startsWith("intent://"));

    }

    public static boolean isMarketUrl(String url) {
        return !TextUtils.isEmpty(url) &&
                (url.startsWith("https://play.google.com/store/apps") || url.startsWith("market://"));
    }

    /**
     * Empty URLs and deep links end the chain without a request.
     */
    private static boolean shouldSkipRedirect(String url) {
        return (TextUtils.isEmpty(url) || isDeepLinkUrl(url));
    }

    /**
     * Runs one hop and decides whether to continue. With retry 1: A resolves to B, which differs,
     * so B is fetched with retry 0; if B yields C, the callback gets onFailure(C, -1, "over
     * times"). At most retry + 1 requests are made.
     */
    private static void followRedirectRetry(final int retry, final String url, final RedirectCallback callback) {

        fetchRedirectLocation(url, new RedirectCallback() {
            @Override
            public void onUrlResolved(String resolvedUrl) {
                // A deep link returned by a hop is delivered as the final result.
                if (shouldSkipRedirect(resolvedUrl)) {
                    if (null != callback) callback.onUrlResolved(resolvedUrl);
                } else {
                    if (!url.equals(resolvedUrl)) {
                        if (retry > 0) {
                            followRedirectRetry(retry - 1, resolvedUrl, callback);
                        } else {
                            if (null != callback)
                                callback.onFailure(resolvedUrl, -1, "over times");
                        }
                    } else {
                        // The same URL coming back means the hop found nothing to follow, so it is
                        // the final result.
                        if (null != callback) callback.onUrlResolved(resolvedUrl);
                    }
                }
            }

            @Override
            public void onFailure(String url, int errCode, String errMsg) {
                if (null != callback) callback.onFailure(url, errCode, errMsg);
            }

            @Override
            public void onTimeout(String timeoutUrl) {
                // Timeouts reach the caller as failures with "time out", so callers of
                // followRedirect never get onTimeout.
                if (null != callback) callback.onFailure(timeoutUrl, -1, "time out");

            }
        });


    }

    /**
     * Tracked copy of followRedirectRetry; each outcome is also logged with this hop's request url
     * and the URL it produced.
     */
    private static void followRedirectRetryWithTrack(final int retry, final String placement, final String adSource, final boolean isNewUser, final String url, final RedirectCallback callback) {

        fetchRedirectLocationWithTrack(isNewUser, adSource, placement, url, new RedirectCallback() {
            @Override
            public void onUrlResolved(String resolvedUrl) {
                if (shouldSkipRedirect(resolvedUrl)) {
                    if (null != callback) callback.onUrlResolved(resolvedUrl);
                    // Logged as success with reason "maybe deeplink:" followed by the resolved
                    // URL.
                    FirebaseLog.getInstance().trackUrlRedirectStatus(isNewUser, adSource, placement, 1, url, resolvedUrl, "http", "maybe deeplink:" + resolvedUrl);
                } else {
                    if (!url.equals(resolvedUrl)) {
                        if (retry > 0) {
                            followRedirectRetryWithTrack(retry - 1, placement, adSource, isNewUser, resolvedUrl, callback);
                        } else {
                            if (null != callback)
                                callback.onFailure(resolvedUrl, -1, "over times");
                            // Budget used up: logged as failure with the last request url and the
                            // resolved URL that was not followed.
                            FirebaseLog.getInstance().trackUrlRedirectStatus(isNewUser, adSource, placement, 0, url, resolvedUrl, "http", "over times");
                        }
                    } else {
                        if (null != callback) callback.onUrlResolved(resolvedUrl);
                        // The chain ended because the URL stopped changing; logged as success with
                        // reason unknown.
                        FirebaseLog.getInstance().trackUrlRedirectStatus(isNewUser, adSource, placement, 1, url, resolvedUrl, "http", "unknown");
                    }
                }
            }

            @Override
            public void onFailure(String requestUrl, int errCode, String errMsg) {
                if (null != callback) callback.onFailure(requestUrl, errCode, errMsg);
                // The reason is errCode and errMsg concatenated, e.g. -1 and "url error" give
                // "-1url error".
                FirebaseLog.getInstance().trackUrlRedirectStatus(isNewUser, adSource, placement, 0, url, requestUrl, "http", errCode + errMsg);
            }

            @Override
            public void onTimeout(String timeoutUrl) {
                if (null != callback) callback.onFailure(timeoutUrl, -1, "time out");
                // Logged as failure with reason timeout, while the caller receives onFailure.
                FirebaseLog.getInstance().trackUrlRedirectStatus(isNewUser, adSource, placement, 0, url, timeoutUrl, "http", "timeout");
            }
        });

    }


    /**
     * Result sink for both the fetch and follow methods; errCode is -1 in every call made here.
     */
    public interface RedirectCallback {
        void onUrlResolved(String resolvedUrl);

        void onFailure(String callbackUrl, int errCode, String errMsg);

        /**
         * Only the fetch methods call this; the follow methods turn timeouts into onFailure.
         */
        void onTimeout(String callbackUrl);
    }

}
