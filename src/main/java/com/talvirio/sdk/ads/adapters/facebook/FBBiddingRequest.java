/*
 * Posts a server-side bidding request for Facebook ads and reports the result to an
 * OnBidderRequestListener. request merges the caller's JSON bid params with platform id, tag id,
 * package name, SDK version, advertising id, Facebook bidder token and a test flag, then posts it
 * asynchronously through one shared OkHttpClient to Constant.URL_REQUEST_AD. A response whose
 * errNum is 0 and holds responseData.adm yields onSuccess with that object's JSON text; every
 * other outcome yields onFailed with code -1 and a message naming the cause.
 */
package com.talvirio.sdk.ads.adapters.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvirio.sdk.Telnono;
import com.talvirio.sdk.utils.DeviceUtils;
import com.facebook.ads.BidderTokenProvider;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 走服务端竞价
 */
public class FBBiddingRequest {
    /**
     * Ten seconds for each of connect, read and write, and also as the call timeout that bounds
     * the whole request.
     */
    private static final int TIME_OUT_SEC = 10;//超时时间
    private static FBBiddingRequest instance;
    private OkHttpClient client;
    private Handler mainHandler;


    public FBBiddingRequest(){
        init();
    }

    /**
     * Created on first call and reused afterwards; the public constructor can still make separate
     * instances.
     */
    public static FBBiddingRequest getInstance(){
        if(instance == null){
            instance = new FBBiddingRequest();
        }

        return instance;
    }



    private void init(){
        client = new OkHttpClient.Builder()
                .connectTimeout(FBBiddingRequest.TIME_OUT_SEC, TimeUnit.SECONDS)
                .callTimeout(FBBiddingRequest.TIME_OUT_SEC,TimeUnit.SECONDS)
                .readTimeout(FBBiddingRequest.TIME_OUT_SEC,TimeUnit.SECONDS)
                .writeTimeout(FBBiddingRequest.TIME_OUT_SEC,TimeUnit.SECONDS)
                .build();

        mainHandler = new Handler(Looper.getMainLooper());
    }



    public void request(Context context,String platformId,String biddingTagId,String bidParams,boolean biddingTest,final OnBidderRequestListener bidderRequestListener){

        MediaType mediaType = MediaType.parse("application/json;charset=utf-8");

        JSONObject object = null;
        try {
            // bidParams must be JSON object text; if it is not, the exception is logged, object
            // stays null and an empty body is still posted. If a later put fails, the fields added
            // before it are kept.
            object = new JSONObject(bidParams);
            object.put("platformId",platformId);
            object.put("biddingTagId",biddingTagId);
            object.put("bundle",context.getPackageName());
            object.put("bundle_version", Telnono.getInstance().getSDKVersionName());
            object.put("ifa", DeviceUtils.getGoogleAdvertisingID(context));
            object.put("buyeruid", BidderTokenProvider.getBidderToken(context));
            // Sent as 1 or 0 rather than a boolean.
            object.put("biddingTest", biddingTest ? 1 : 0);
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.e("FBBiddingRequest","request body:" + (object == null ? "": object.toString()));

        RequestBody body = RequestBody.create(mediaType, object != null ? object.toString() : "");
        final Request request = new Request.Builder()
                .url(Constant.URL_REQUEST_AD)
                .post(body)
                .build();

        if(client == null){
            init();
        }
        // enqueue returns at once; both callbacks run on an OkHttp background thread, so the
        // listener is called off the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("FBBiddingRequest", "onFailure : " + e.toString());
                if(bidderRequestListener != null){
                    // Transport errors, such as a timeout after ten seconds or no network, are all
                    // reported as -1 with "request failed".
                    bidderRequestListener.onFailed(-1,"request failed");
                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("FBBiddingRequest", "onResponse");
                ResponseBody responseBody = response.body();
                String responseStr = null;
                if(responseBody != null){
                    // string() reads the whole body and closes it, so it can be called only once
                    // per response; the HTTP status code is never checked, only the body decides.
                    responseStr = responseBody.string();
                    if(!TextUtils.isEmpty(responseStr)){
                        Log.e("FBBiddingRequest", "onResponse : "+responseStr);
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // optInt gives 0 when errNum is missing or not a number, so such a
                            // response is treated like success. Example:
                            // {"errNum":0,"responseData":{"adm":{...}}} passes the adm object's
                            // JSON text to onSuccess.
                            int errorNumber = jsonObject.optInt("errNum");
                            if(errorNumber == 0){
                                JSONObject payloadJsonObject = null;
                                JSONObject responseJsonObject = null;
                                String payload = null;
                                // A missing responseData or adm leaves payload null here, which
                                // falls through to the failure path below.
                                try {
                                    responseJsonObject = jsonObject.getJSONObject("responseData");
                                    payloadJsonObject = responseJsonObject.getJSONObject("adm");
                                    payload = payloadJsonObject.toString();
                                    Log.e("FBBiddingRequest", "payload : "+payload);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                if(!TextUtils.isEmpty(payload)){
                                    if(bidderRequestListener != null){
                                        bidderRequestListener.onSuccess(payload);
                                    }
                                    return;
                                }
                            }
                            // The message is appended with no separator: errNum 3 and message "no
                            // fill" give "response code:3no fill"; a missing errNum with no adm
                            // gives "response code:0".
                            String message = "";
                            try {
                                message = jsonObject.optString("message");
                            } catch (Exception exception){
                                exception.printStackTrace();
                            }
                            Log.e("FBBiddingRequest", "onResponse 22222");
                            if(bidderRequestListener != null){
                                bidderRequestListener.onFailed(-1,"response code:"+errorNumber + message);
                            }
                        }catch (Exception e){
                            Log.e("FBBiddingRequest", "onResponse 333333");
                            if(bidderRequestListener != null){
                                bidderRequestListener.onFailed(-1,"response parse error");
                            }
                        }
                    }else{
                        // An empty body string here and a null body below each give their own
                        // failure message with code -1.
                        Log.e("FBBiddingRequest", "onResponse 1111");
                        if(bidderRequestListener != null){
                            bidderRequestListener.onFailed(-1,"no response string");
                        }
                    }
                }else{
                    Log.e("FBBiddingRequest", "onResponse 44444");
                    if(bidderRequestListener != null){
                        bidderRequestListener.onFailed(-1,"no response");
                    }
                }
            }
        });

    }

}
