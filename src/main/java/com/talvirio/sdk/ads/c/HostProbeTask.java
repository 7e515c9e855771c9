/*
 * Runs a host or URL probe on a background thread and hands the result, as a string, to a callback
 * on the main thread. Callers execute it with three arguments in order: a Context, a list of host
 * strings and a ProbeCallback.
 */
package com.talvirio.sdk.ads.c;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.List;

/**
 * 域名探测任务
 */
public class HostProbeTask extends AsyncTask {
    private ProbeCallback callback;
    private boolean hasBaseUrl = false;
    private String baseUrl = null;

    public HostProbeTask() {
        this(null);
    }

    public HostProbeTask(String url) {
        if (TextUtils.isEmpty(url)) {
            hasBaseUrl = false;
        } else {
            Uri uri = Uri.parse(url);
            baseUrl = uri.getScheme() + "://" + uri.getAuthority() + "/";
            hasBaseUrl = true;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // A missing argument or an argument of the wrong type fails here with an exception.
        Context context = (Context) objects[0];
        //支持多个域名探测
        List<String> hosts = (List<String>) objects[1];
        callback = (ProbeCallback) objects[2];

        // With a base url only the first entry of hosts is used, as a path under "Telnono/"; an
        // empty list throws here.
        if (hasBaseUrl) {
            String path = hosts.get(0);
            String test = baseUrl + "Telnono/" + path;
            return ProbeHelper.getInstance().probeUrl(context, test);
        }

        // Hosts are probed in list order, and each result overwrites the last; an empty list
        // returns -1.
        int probe = -1;
        for (int i = 0; i < hosts.size(); i++) {
            probe = ProbeHelper.getInstance().probeHost(context, hosts.get(i));
            //探测结果为 -1 时停止
            if (probe == -1) {
                break;
            }
        }
        return probe;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // The callback is read in doInBackground, so it is only set when that method got as far as
        // reading objects[2]. String.valueOf turns a result of -1 into "-1".
        if (callback != null) {
            callback.onResult(String.valueOf(o));
        }
    }
}
