/*
 * Sends the live-room GET requests. Each method builds a parameter map and a header map and hands
 * them, with the caller's tag, request id and callback, to RequestHelper.get. The token header
 * comes from the WebViewHelper singleton and is added only when non-empty, so calls without a
 * token still go out, just without that header. Union code goes as a query parameter in
 * getLiveInfo and getUserAddLiveToken but as a header read from WebViewHelper in getUnionLiveInfo.
 */
package com.tencent.live.networking;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.solnevik.union.base.cache.WebViewHelper;
import com.solnevik.union.base.network.ApiUrls;
import com.solnevik.union.httpclient.HttpCallback;
import com.solnevik.union.httpclient.RequestHelper;

import java.util.HashMap;
import java.util.Map;

public class ClientTxLive {
    //获取房间信息
    public void getLiveInfo(Object thisObject, Context context, int requestId, String liveId,String unioncode, HttpCallback jsonHttpCallback) {
        Map<String, String> params = new HashMap<>();
        // Values are put as given; HashMap accepts a null liveId or unioncode without complaint.
        params.put("liveId", liveId);
        params.put("unioncode", unioncode);
        Map<String, String> header = new HashMap<>();
        WebViewHelper webViewHelper = WebViewHelper.getInstance();
        if (!TextUtils.isEmpty(webViewHelper.getToken())) {
            header.put("token", webViewHelper.getToken());
        }
        RequestHelper.get(thisObject, requestId, ApiUrls.ApiPaths.LIVE_INFO_URL, params, header, jsonHttpCallback);
    }

    //获取讲义列表
    public void getLiveHandoutList(Object thisObject, Activity activity, int requestId, String liveId, HttpCallback jsonHttpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        Map<String, String> header = new HashMap<>();
        WebViewHelper webViewHelper = WebViewHelper.getInstance();
        if (!TextUtils.isEmpty(webViewHelper.getToken())) {
            header.put("token", webViewHelper.getToken());
        }
        // Only liveId is sent; this request carries no union code.
        RequestHelper.get(thisObject, requestId, ApiUrls.ApiPaths.WORD_LIST_URL, params, header, jsonHttpCallback);
    }
    //获取用户登录信息和该直播间信息
    public void getUserAddLiveToken(Object thisObject, Context context, int requestId, String liveId,String unioncode, HttpCallback jsonHttpCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("liveId", liveId);
        params.put("unioncode", unioncode);
        Map<String, String> header = new HashMap<>();
        WebViewHelper webViewHelper = WebViewHelper.getInstance();
        if (!TextUtils.isEmpty(webViewHelper.getToken())) {
            header.put("token", webViewHelper.getToken());
        }
        RequestHelper.get(thisObject, requestId, ApiUrls.ApiPaths.SIGN_USER_URL, params, header, jsonHttpCallback);
    }

    //获取联盟信息
    public void getUnionLiveInfo(Object thisObject, Activity activity, int requestId, HttpCallback jsonHttpCallback) {
        // No query parameters; an empty map is still passed to RequestHelper.
        HashMap<String, String> params = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        WebViewHelper webViewHelper = WebViewHelper.getInstance();
        if (!TextUtils.isEmpty(webViewHelper.getToken())) {
            header.put("token", webViewHelper.getToken());
        }
        // Read from WebViewHelper instead of taken as an argument, and left out when empty.
        if (!TextUtils.isEmpty(webViewHelper.getUnionCode())){
            header.put("unioncode", webViewHelper.getUnionCode());
        }
        RequestHelper.get(thisObject, requestId, ApiUrls.ApiPaths.UNION_INFO_URL, params, header, jsonHttpCallback);
    }
}
