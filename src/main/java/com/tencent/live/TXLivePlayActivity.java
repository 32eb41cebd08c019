/*
 * Shows one live class, played either through a CDN stream player or through a real-time room with
 * a whiteboard, with tab pages for introduction, chat and handouts. onCreate reads the launch
 * extras and builds the views, then runs a chain of requests: union logo settings, handout list,
 * viewer token, live info. The first two requests go on even when they fail; the last two stop at
 * a failure view. When the live status is 1, the IM SDK is set up and logged in, and setViewData
 * builds the tabs once. The fields liveType, playOrPause, isVideoPlay and isShowing carry player,
 * pause, video/board and overlay state between clicks and callbacks.
 */
package com.tencent.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.examda.library.glide.ImageGlideModule;
import com.examda.library.methods.util.ScreenUtils;
import com.example.tencent_live_package.R;
import com.lzy.okgo.OkGo;
import com.solnevik.activity.base.BaseFragmentActivity;
import com.solnevik.union.base.ApiResponseCode;
import com.solnevik.union.base.DataHolder;
import com.solnevik.union.base.cache.WebViewHelper;
import com.solnevik.union.base.network.ApiUrls;
import com.solnevik.union.httpclient.HttpCallback;
import com.solnevik.union.httpclient.PersistentCookieStore;
import com.example.polyv_package.utils.DateUtils;
import com.example.polyv_package.utils.DensityUtils;
import com.solnevik.union.utils.DrawableUtils;
import com.example.polyv_package.utils.ToastUtils;
import com.solnevik.view.dialog.TipsDialog;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.live.entitys.LiveHandoutBean;
import com.tencent.live.entitys.TXLiveInfoBean;
import com.tencent.live.entitys.TXLiveTokenBean;
import com.tencent.live.entitys.UnionLiveInfo;
import com.tencent.live.fragment.LiveHandoutFragment;
import com.tencent.live.fragment.TxLiveInteractChatFragment;
import com.tencent.live.fragment.TxLiveIntroductionFragment;
import com.tencent.live.networking.ClientTxLive;
import com.tencent.live.service.TxLiveLogin;
import com.tencent.live.util.CdnPlayUtil;
import com.tencent.live.util.TrtcPlayUtil;
import com.tencent.live.util.TxLiveScreenUtils;
import com.tencent.live.view.TxLiveCornerFrameLayout;
import com.tencent.live.view.TxLiveTouchFloatingView;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import cookie.CookieJarAdapter;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TXLivePlayActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "TXLivePlayActivity";
    private FrameLayout txLiveFrame;
    private FrameLayout txcdnLiveFrame;
    private RelativeLayout titleBarLayout;
    private TxLiveCornerFrameLayout mBoardContainer;
    private TXCloudVideoView videoView;
    private TXCloudVideoView cdnVideoView;
    private ImageView snapshotPic;
    private TrtcPlayUtil trtcPlayUtil;
    private CdnPlayUtil cdnPlayUtil;
    private Button abtplaypause;
    private Button abtvideoboardswitch;
    private ViewGroup layoutcontroller;
    private TextView liveTitle;
    private ViewPager viewPage;
    private TextView introduce, imChat, handout;
    private ImageView ivdefaultBg;
    private ImageView iv_live_wait;
    private ImageView logo_portrait, logo_land, logo_right_portrait, logo_right_land;
    private ImageView loadingProgress;
    private LinearLayout noliveLayout;
    /**
     * Set to true in onDestroy. The token and live-info callbacks check it, so a response that
     * arrives after destruction does not replace txLiveTokenBean or txLiveInfoBean.
     */
    private boolean isOnDestory = false;

    private final int LIVETYPE_TRTC = 1;
    private final int LIVETYPE_CDN = 2;
    /**
     * Starts as CDN, is overwritten by the "liveType" launch extra and later by the line selector
     * in onClick. It decides which player the start, stop and pause paths call, and which video
     * view initView prepares.
     */
    private int liveType = LIVETYPE_CDN;//1直播trtc  2直播cdn
    private String txLiveId;
    private String viewerName;
    private String viewerAvatar;
    private String unionWapVideoLogo;
    private String unionPcDoubleLogo;
    private String userId;
    /**
     * Starts at 0, which is neither playing nor paused. The play/pause button therefore does
     * nothing until playCdnLiveNow or initTRTCCloud sets it to 1.
     */
    private int playOrPause = 0;//1:播放中  2:已暂停
    /**
     * Kept in step with the real orientation by onConfigurationChanged. Back handling and the
     * fullscreen toggle read it.
     */
    private boolean isLandScreen = false;
    /**
     * When true, videoView sits in mBoardContainer and the whiteboard view sits in txLiveFrame.
     * When false, the placement is the reverse. Only switchVideoBoard swaps the two, and
     * initTRTCCloud and playLiveToEnd reset it.
     */
    private boolean isVideoPlay = false;
    /**
     * True while the title bar and the control bar are visible. show and hide check it so they act
     * only on a real change.
     */
    private boolean isShowing = false;

    /**
     * Stays null until a handout request succeeds, and then holds a possibly empty list.
     * initViewPage handles null and empty in different ways.
     */
    private List<LiveHandoutBean> handoutList;

    private ClientTxLive clientTxLive;
    private TxLiveIntroductionFragment txLiveIntroductionFragment;
    private TxLiveInteractChatFragment txLiveInteractChatFragment;
    private LiveHandoutFragment liveHandoutFragment;
    private TxLiveTouchFloatingView txLiveTouchFloatingView;
    private List<Fragment> listFragment;
    private BasePagerAdapter baseAdapter;
    private TXLiveTokenBean txLiveTokenBean;
    private TXLiveInfoBean txLiveInfoBean;
    /**
     * Auto-hide delay for the control overlay, in milliseconds: 5 × 1000 = 5000.
     */
    private final static int longTime = 5 * 1000;
    /**
     * Set as soon as a login is attempted, not only when it succeeds. onDestroy uses it to choose
     * between a full logout and a bare uninit.
     */
    private boolean isInitIM = false;

    /**
     * Message `what` code that the handler maps to hide().
     */
    private static final int HIDE = 10;

    /**
     * dp
     */
    private static final int DP_ORIGIN_MARGIN_RIGHT_LANDSCAPE = 16;
    /**
     * Size and margins of the floating board window, in dp. Each use converts them to pixels
     * through DensityUtils.
     */
    private static final int DP_ORIGIN_MARGIN_TOP_PORTRAIT = 350;
    private static final int DP_FLOATING_PPT_WIDTH_PORT = 184;
    private static final int DP_FLOATING_PPT_HEIGHT_PORT = 104;
    private static final int DP_ORIGIN_MARGIN_TOP_LANDSCAPE = 30;

    /**
     * Copied from the union info response. It stays false if that request fails, and then no
     * handout tab is built.
     */
    private boolean liveWordFlag;//直播讲义开关
    private LinearLayout liveTypeTxtLayout;
    private TextView liveTypeTxt, liveTypeTxt1, liveTypeTxt2;
    /**
     * Wall-clock milliseconds when the viewer entered the room. 0 means not yet recorded. Connect
     * and board callbacks write it only while it is 0, but a click on play overwrites it.
     */
    private long enteryTimestamp;

    /**
     * Pager adapter over a fixed list of fragments that the activity builds. It only serves the
     * list and does not copy it.
     */
    private class BasePagerAdapter extends FragmentPagerAdapter {
        List<Fragment> listFragment;

        public BasePagerAdapter(FragmentManager fm, List<Fragment> listFragmentdata) {
            super(fm);
            listFragment = listFragmentdata;
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return listFragment.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * Because this does nothing, a page leaving the offscreen window keeps its fragment
         * attached, so chat and handout state survive tab switches.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // 页面不销毁
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // 强制 销毁 所有的fragment
            return POSITION_NONE;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE:
                    hide();
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScreen = true;
            landScreen();
        } else {
            isLandScreen = false;
            portraitScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_txplay_live);
        EventBus.getDefault().register(this);
        initOkGo();
        listFragment = new ArrayList<>();
        clientTxLive = new ClientTxLive();
        getIntentData();
        initView();
        getUnionLiveInfo();
    }

    /**
     * Reads the launch extras into fields and passes the token and union code to the WebViewHelper
     * singleton, where later requests can read them.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        liveType = intent.getIntExtra("liveType", LIVETYPE_CDN);
        txLiveId = intent.getStringExtra("liveId");
        viewerName = intent.getStringExtra("nickName");
        viewerAvatar = intent.getStringExtra("avatar");
        userId = intent.getStringExtra("userId");
        // The "javaToken" and "unionId" extras are kept in WebViewHelper as the token and union
        // code.
        String javaToken = intent.getStringExtra("javaToken");
        String unionId = intent.getStringExtra("unionId");
        WebViewHelper webViewHelper = WebViewHelper.getInstance();
        webViewHelper.setToken(javaToken);
        webViewHelper.setUnionCode(unionId);
        // An empty id or the literal string "null" is replaced by the current time in
        // milliseconds, so each launch without an id gets a distinct value such as
        // "1700000000000". A missing name gets the same time suffix after the prefix.
        if (TextUtils.isEmpty(userId) || "null".equals(userId)) {
            userId = String.valueOf(System.currentTimeMillis());
        }
        if (TextUtils.isEmpty(viewerName)) {
            viewerName = "学员_" + System.currentTimeMillis();
        }
        if (TextUtils.isEmpty(viewerAvatar)) {
            viewerAvatar = ApiUrls.avatarUrl;
        }
    }

    /**
     * Sets up the process-wide OkGo singleton, so these settings cover every later OkGo request in
     * the app. Read, write and connect time out after 20 s, failed calls are not retried, and
     * cookies go to a persistent store.
     */
    private void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(20000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarAdapter(new PersistentCookieStore(activity)));
        builder.hostnameVerifier(new SafeHostnameVerifier());
        OkGo.getInstance().init(getApplication())
                .setOkHttpClient(builder.build())
                .setRetryCount(0);
    }

    /**
     * First step of the loading chain. Success fills liveWordFlag and the two logo URLs. The chain
     * then moves on to the handout list whether the request succeeded or not.
     */
    private void getUnionLiveInfo() {
        new ClientTxLive().getUnionLiveInfo(TAG, activity, 1, new HttpCallback() {
            @Override
            public void onStart(int type) {

            }

            @Override
            public void operationWin(int type, Message message) {
                if (message.arg2 == ApiResponseCode.JAVARESPONSESUCCESS.TYPEVALUE) {
                    JSONObject jsonObject = (JSONObject) message.obj;
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {
                        UnionLiveInfo unionLiveInfo = UnionLiveInfo.getUnionLiveInfo(dataObj.toString());
                        liveWordFlag = unionLiveInfo.isLiveWordFlag();
                        unionPcDoubleLogo = unionLiveInfo.getUnionPcDoubleLogo();
                        unionWapVideoLogo = unionLiveInfo.getUnionWapVideoLogo();
                    }
                }
                // This runs even when the response was not a success. The logo URLs then stay
                // empty, and both logo methods show no image.
                if (TxLiveScreenUtils.isLandscape(activity)) {//横屏
                    setLandScreenLogo();
                } else {
                    setPortraitScreenIcon();
                }
                getLiveHandoutList(txLiveId);
            }

            @Override
            public void onFinish(int type) {

            }

            @Override
            public void serviceExceptionError(int type, Message message) {
                // A service error skips the logo setup but still continues the chain.
                getLiveHandoutList(txLiveId);
            }
        });
    }

    /**
     * Second step of the chain. It shows the loading view, fills handoutList from the "data" array
     * on success, and then always asks for the viewer token.
     */
    private void getLiveHandoutList(String txLiveId) {
        new ClientTxLive().getLiveHandoutList(TAG, activity, 1, txLiveId, new HttpCallback() {
            @Override
            public void onStart(int type) {
                showUploadView();
            }

            @Override
            public void operationWin(int type, Message message) {
                if (message.arg2 == ApiResponseCode.JAVARESPONSESUCCESS.TYPEVALUE) {
                    // A new list is created only on success. After a failure, handoutList keeps
                    // its previous value, which is null on the first load.
                    handoutList = new ArrayList<>();
                    JSONObject jsonObject = (JSONObject) message.obj;
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    if (dataArray != null && dataArray.length() > 0) {
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject json = dataArray.optJSONObject(j);
                            LiveHandoutBean liveHandoutBean = LiveHandoutBean.getLiveHandoutBean(json.toString());
                            handoutList.add(liveHandoutBean);
                        }
                    }
                }
                getUserAddLiveToken(txLiveId);
            }

            @Override
            public void onFinish(int type) {

            }

            @Override
            public void serviceExceptionError(int type, Message message) {
                getUserAddLiveToken(txLiveId);
            }
        });
    }

    /**
     * Third step of the chain. Portrait orientation is forced when the request starts, so the page
     * layout is portrait before any content exists.
     */
    private void getUserAddLiveToken(String txLiveId) {
        clientTxLive.getUserAddLiveToken(TAG, activity, 1, txLiveId, "", new HttpCallback() {
            @Override
            public void onStart(int type) {
                showUploadView();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public void operationWin(int type, Message message) {
                // arg2 carries the API status code. Only a success code with a body, and an
                // activity still alive, produces a token bean.
                if (message.obj != null && message.arg2 == ApiResponseCode.JAVARESPONSESUCCESS.TYPEVALUE && !isOnDestory) {
                    txLiveTokenBean = TXLiveTokenBean.getTXLiveTokenBean(message.obj.toString());
                }
                if (txLiveTokenBean == null || txLiveTokenBean.getData() == null) {//空
                    // arg1 and arg2 are joined into the error text; for example, arg1 3 and arg2 7
                    // give "3_7".
                    String error = message.arg1 + "_" + message.arg2;
                    comFailView(R.drawable.default_no_internet, R.string.common_string_networkproblem, R.string.common_string_network_tip, R.string.common_string_refresh, null, 0, error);
                    return;
                }
                // Viewers flagged as teachers get a toast, and the screen closes before live info
                // is requested.
                if (txLiveTokenBean.getData().getIsTeacher() == 1) {
                    Toast.makeText(activity, getString(R.string.txlive_teacher_forbid_msg), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                getLiveInfo(txLiveId);
            }

            @Override
            public void onFinish(int type) {

            }

            @Override
            public void serviceExceptionError(int type, Message message) {
                String error = message.arg1 + "_" + message.arg2;
                comFailView(R.drawable.default_no_internet, R.string.common_string_networkproblem, R.string.common_string_network_tip, R.string.common_string_refresh, null, 0, error);
            }
        });
    }

    /**
     * Last step of the chain. A usable response sets the title and then either starts IM, which
     * builds the tabs after login, or builds the tabs at once without chat.
     */
    private void getLiveInfo(String txLiveId) {
        clientTxLive.getLiveInfo(TAG, activity, 1, txLiveId, "", new HttpCallback() {
            @Override
            public void onStart(int type) {

            }

            @Override
            public void operationWin(int type, Message message) {
                if (message.obj != null && message.arg2 == ApiResponseCode.JAVARESPONSESUCCESS.TYPEVALUE && !isOnDestory) {
                    txLiveInfoBean = TXLiveInfoBean.getTXLiveInfoBean(message.obj.toString());
                    if (txLiveInfoBean != null && txLiveInfoBean.getData() != null) {
                        String title = txLiveInfoBean.getData().getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            liveTitle.setText(title);
                        }
                        //初始化即时通讯
                        if (isCanInitLiveSdk()) {
                            initTxLiveImSdk();
                        } else {
                            setViewData(false);
                        }
                        // This return skips the failure view below. Every other outcome reaches
                        // it: a non-success code, a null body, a destroyed activity or a bean
                        // without data.
                        return;
                    }
                }
                String error = message.arg1 + "_" + message.arg2;
                comFailView(R.drawable.default_no_internet, R.string.common_string_networkproblem, R.string.common_string_network_tip, R.string.common_string_refresh, null, 0, error);
            }

            @Override
            public void onFinish(int type) {

            }

            @Override
            public void serviceExceptionError(int type, Message message) {
                String error = message.arg1 + "_" + message.arg2;
                comFailView(R.drawable.default_no_internet, R.string.common_string_networkproblem, R.string.common_string_network_tip, R.string.common_string_refresh, null, 0, error);
            }
        });
    }

    /**
     * 是否可以初始化直播SDK
     *
     * @return true：可以初始化直播SDK
     */
    private boolean isCanInitLiveSdk() {
        // Only live status 1 lets the IM SDK start. Any other status, or missing info, builds the
        // page without chat.
        if (txLiveInfoBean != null && txLiveInfoBean.getData() != null && txLiveInfoBean.getData().getStatus() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Starts the IM SDK with the app id and credentials from the token response. Login is
     * triggered from the connection callbacks, so the tabs appear only after a login result.
     */
    private void initTxLiveImSdk() {
        //初始化即时通讯SDK
        if (txLiveTokenBean != null && txLiveTokenBean.getData() != null) {
            // An empty app id stays 0. A non-numeric one makes Integer.parseInt throw
            // NumberFormatException.
            int sdkAppId = 0;
            if (!TextUtils.isEmpty(txLiveTokenBean.getData().getSdkAppId())) {
                sdkAppId = Integer.parseInt(txLiveTokenBean.getData().getSdkAppId());
            }
            final String userId = txLiveTokenBean.getData().getUserId();
            final String userSig = txLiveTokenBean.getData().getUserSig();
            V2TIMSDKConfig config = new V2TIMSDKConfig();
            // SDK logging is switched off completely.
            config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_NONE);
            TxLiveLogin.init(activity, sdkAppId, config, new V2TIMSDKListener() {
                @Override
                public void onConnecting() {
                    super.onConnecting();
                }

                @Override
                public void onConnectSuccess() {
                    super.onConnectSuccess();
                    // Login is attempted after a connection succeeds. If either credential is
                    // empty, no login runs, and setViewData is not reached from this path.
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userSig)) {
                        txliveImLogin(userId, userSig);
                    }
                }

                @Override
                public void onConnectFailed(int error, String errorMsg) {
                    super.onConnectFailed(error, errorMsg);
                    // Login is attempted even after a failed connection, and the toast shows the
                    // error code and message.
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userSig)) {
                        txliveImLogin(userId, userSig);
                    }
                    if (!isFinishing()) {
                        Toast.makeText(activity, "即时通信初始化错误码：" + error + ",错误信息：" + errorMsg, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSelfInfoUpdated(V2TIMUserFullInfo info) {
                    super.onSelfInfoUpdated(info);
                }

                @Override
                public void onUserSigExpired() {
                    super.onUserSigExpired();
                }

                // Being kicked offline ends the screen after a toast, without the exit
                // confirmation dialog.
                @Override
                public void onKickedOffline() {
                    Toast.makeText(activity, getString(R.string.txlive_kickedoff_msg), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    /**
     * Logs in with the token's IM credentials and builds the tabs from the result: with chat on
     * success, without chat on error.
     */
    private void txliveImLogin(String userId, String userSig) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            return;
        }
        // Set before the result arrives, so onDestroy logs out even if the login is still pending
        // or has failed.
        isInitIM = true;
        TxLiveLogin.login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                setViewData(true);
            }

            @Override
            public void onError(int code, String msg) {
                setViewData(false);
                if (!isFinishing()) {
                    Toast.makeText(activity, "即时通信登录错误码：" + code + ",错误信息：" + msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Logs out of IM and uninitialises the SDK in both outcomes, so cleanup does not depend on the
     * logout succeeding.
     */
    private void txLiveLogout() {
        TxLiveLogin.logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                txLiveLoginUnInit();
            }

            @Override
            public void onError(int code, String msg) {
                txLiveLoginUnInit();
            }
        });
    }

    private void txLiveLoginUnInit() {
        // Uninit runs only when TxLiveLogin reports a positive app id.
        if (TxLiveLogin.getSdkAppId() > 0) {
            TxLiveLogin.unInit();
        }
    }

    private void setViewData(boolean isImLoginSuccess) {
        // Tabs are built only while the fragment list is empty. A second login result, or a later
        // IM callback, therefore cannot add duplicate pages.
        if (listFragment == null || listFragment.size() == 0) {
            showSucceedView();
            initViewPage(isImLoginSuccess);
            // Page 0 is always the introduction, so its tab is highlighted first.
            getPageSelect(0);
            noliveLayout.setVisibility(View.GONE);
            ivdefaultBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds every view, wires click listeners, sizes the video area and prepares the floating
     * board window. Player objects are not created here.
     */
    private void initView() {
        titleBarLayout = (RelativeLayout) findViewById(R.id.titleBarLayout);
        LinearLayout backBtn = (LinearLayout) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        liveTitle = (TextView) findViewById(R.id.liveTitle);
        introduce = (TextView) findViewById(R.id.introduce);
        introduce.setOnClickListener(this);
        imChat = (TextView) findViewById(R.id.imChat);
        imChat.setOnClickListener(this);
        handout = (TextView) findViewById(R.id.handout);
        handout.setOnClickListener(this);
        viewPage = (ViewPager) findViewById(R.id.viewPage);
        ivdefaultBg = (ImageView) findViewById(R.id.ivdefaultBg);
        iv_live_wait = (ImageView) findViewById(R.id.iv_live_wait);
        logo_portrait = (ImageView) findViewById(R.id.logo_portrait);
        logo_land = (ImageView) findViewById(R.id.logo_land);
        logo_right_portrait = (ImageView) findViewById(R.id.logo_right_portrait);
        logo_right_land = (ImageView) findViewById(R.id.logo_right_land);
        snapshotPic = (ImageView) findViewById(R.id.snapshotPic);
        snapshotPic.setOnClickListener(this);
        loadingProgress = (ImageView) findViewById(R.id.loading_progress);
        loadingProgress.setImageDrawable(DrawableUtils.getDrawable(activity, R.drawable.comm_loading));
        final AnimationDrawable animationDrawable = (AnimationDrawable) loadingProgress.getDrawable();
        // Starting the frame animation is posted so it runs after the view is attached; calling
        // start() earlier may leave the first frame frozen.
        loadingProgress.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
        noliveLayout = (LinearLayout) findViewById(R.id.noliveLayout);
        txLiveFrame = (FrameLayout) findViewById(R.id.txLiveFrame);
        txLiveFrame.setOnClickListener(this);
        ScreenUtils screenUtils = new ScreenUtils();
        int screenWidth = screenUtils.getScreenWidth(activity);//屏幕宽度
        RelativeLayout rllivevideo = (RelativeLayout) findViewById(R.id.rllivevideo);
        LinearLayout.LayoutParams rllivevideoParams = (LinearLayout.LayoutParams) rllivevideo.getLayoutParams();
        rllivevideoParams.width = screenWidth;
        // The video area is sized 16:9 from the screen width. A width of 1080 px gives 1080 × 9 /
        // 16 = 607.5, which is truncated to 607 px.
        rllivevideoParams.height = (int) (screenWidth * 9.0 / 16.0);
        rllivevideo.setLayoutParams(rllivevideoParams);
        mBoardContainer = (TxLiveCornerFrameLayout) findViewById(R.id.board_view_container);
        int radius = getResources().getDimensionPixelOffset(R.dimen.dp10);
        mBoardContainer.setRadius(radius, radius, radius, radius);
        ImageView ivclose = (ImageView) findViewById(R.id.abtclose);
        ivclose.setOnClickListener(this);
        layoutcontroller = (ViewGroup) findViewById(R.id.layoutcontroller);
        abtplaypause = (Button) findViewById(R.id.abtplaypause);
        Button abtrefresh = (Button) findViewById(R.id.abtrefresh);
        Button abtfullscreen = (Button) findViewById(R.id.abtfullscreen);
        abtvideoboardswitch = (Button) findViewById(R.id.abtvideoboardswitch);

        liveTypeTxtLayout = (LinearLayout) findViewById(R.id.liveTypeTxtLayout);
        liveTypeTxt = (TextView) findViewById(R.id.liveTypeTxt);
        liveTypeTxt.setOnClickListener(this);
        liveTypeTxt1 = (TextView) findViewById(R.id.liveTypeTxt1);
        liveTypeTxt1.setOnClickListener(this);
        liveTypeTxt1.setText(getResources().getString(R.string.live_livetype_1));
        liveTypeTxt2 = (TextView) findViewById(R.id.liveTypeTxt2);
        liveTypeTxt2.setOnClickListener(this);
        liveTypeTxt2.setText(getResources().getString(R.string.live_livetype_2));

        txcdnLiveFrame = (FrameLayout) findViewById(R.id.txcdnLiveFrame);
        txcdnLiveFrame.setOnClickListener(this);
        // CDN mode uses the video view from the layout and hides the video/board swap button. TRTC
        // mode builds its own video view in code, which switchVideoBoard later places into a
        // container.
        if (liveType == LIVETYPE_CDN) {//直播cdn
            cdnVideoView = (TXCloudVideoView) findViewById(R.id.cdnVideoView);
            liveTypeTxt.setText(getResources().getString(R.string.live_livetype_1));
            abtvideoboardswitch.setVisibility(View.GONE);
        } else {//直播trtc
            videoView = new TXCloudVideoView(activity);
            liveTypeTxt.setText(getResources().getString(R.string.live_livetype_2));
            abtvideoboardswitch.setVisibility(View.VISIBLE);
        }
        abtplaypause.setOnClickListener(this);
        abtfullscreen.setOnClickListener(this);
        abtrefresh.setOnClickListener(this);
        abtvideoboardswitch.setOnClickListener(this);
        txLiveTouchFloatingView = (TxLiveTouchFloatingView) findViewById(R.id.frameboard);
        // The shorter screen side serves as the portrait width and the longer side as the
        // landscape width, so both start positions are correct whatever the current orientation.
        int paddingHorizontal = Math.min(new ScreenUtils().getScreenWidth(this.activity), new ScreenUtils().getScreenHeight(this.activity));//水平
        int paddingVertical = Math.max(new ScreenUtils().getScreenWidth(this.activity), new ScreenUtils().getScreenHeight(this.activity));//垂直
        // Portrait start: x = short side − 184 dp, y = 350 dp. Landscape start: x = long side −
        // 184 dp − 16 dp, y = 30 dp. For example, on 1080×2340 px at 3 px per dp, portrait is
        // (528, 1050) and landscape is (1740, 90).
        txLiveTouchFloatingView.setInitLocation(activity,
                paddingHorizontal - new DensityUtils().dpToPx(activity, DP_FLOATING_PPT_WIDTH_PORT),
                new DensityUtils().dpToPx(activity, DP_ORIGIN_MARGIN_TOP_PORTRAIT),
                paddingVertical - new DensityUtils().dpToPx(activity, DP_FLOATING_PPT_WIDTH_PORT) - new DensityUtils().dpToPx(activity, DP_ORIGIN_MARGIN_RIGHT_LANDSCAPE),
                new DensityUtils().dpToPx(activity, DP_ORIGIN_MARGIN_TOP_LANDSCAPE)
        );
        setClickListener();
        setFloatingView();
    }

    private void initViewPage(boolean isImLoginSuccess) {
        // Needs txLiveInfoBean data, which getLiveInfo has already checked. Page order is fixed:
        // introduction at 0, then chat if login succeeded, then handouts last when enabled.
        txLiveIntroductionFragment = TxLiveIntroductionFragment.newInstance(txLiveId,
                txLiveInfoBean.getData().getTeacherPic(),
                txLiveInfoBean.getData().getTitle(),
                txLiveInfoBean.getData().getTeacherName(),
                txLiveInfoBean.getData().getWapUnionJieShaoUrl(),
                txLiveInfoBean.getData().getStartDate(),
                txLiveInfoBean.getData().getEndDate());
        listFragment.add(txLiveIntroductionFragment);
        if (isImLoginSuccess) {
            // The chat page gets both the IM user id from the token and the viewer's own userId
            // from the launch extras.
            txLiveInteractChatFragment = TxLiveInteractChatFragment.newInstance(txLiveId, txLiveTokenBean.getData().getUserId(), userId);
            listFragment.add(txLiveInteractChatFragment);
            imChat.setVisibility(View.VISIBLE);
        } else {
            imChat.setVisibility(View.GONE);
        }
        if (liveWordFlag) {//打开讲义功能
            // With liveWordFlag on, a failed handout request (null list) still shows an empty
            // handout tab. A successful but empty list hides the tab.
            if (handoutList != null) {
                if (handoutList.size() > 0) {
                    liveHandoutFragment = LiveHandoutFragment.newInstance(handoutList, txLiveId, userId);
                    handout.setVisibility(View.VISIBLE);
                    listFragment.add(liveHandoutFragment);
                } else {
                    handout.setVisibility(View.GONE);
                }
            } else {
                liveHandoutFragment = LiveHandoutFragment.newInstance(new ArrayList<LiveHandoutBean>(), txLiveId, userId);
                handout.setVisibility(View.VISIBLE);
                listFragment.add(liveHandoutFragment);
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        baseAdapter = new BasePagerAdapter(fragmentManager, listFragment);
        viewPage.setAdapter(baseAdapter);
        // Keeps every page alive: with three pages the limit is 2. With only the introduction page
        // the value is 0, and ViewPager raises it to its minimum of 1.
        viewPage.setOffscreenPageLimit(listFragment.size() - 1);
        viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                getPageSelect(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Hides the landscape logos and shows one portrait logo. The PC double logo wins over the WAP
     * logo, and with neither URL nothing is shown.
     */
    private void setPortraitScreenIcon() {
        logo_right_land.setVisibility(View.GONE);
        logo_land.setVisibility(View.GONE);
        ScreenUtils screenUtils = new ScreenUtils();
        int screenWidth = screenUtils.getScreenWidth(activity);//屏幕宽度
        if (!TextUtils.isEmpty(unionPcDoubleLogo)) {
            logo_right_portrait.setVisibility(View.VISIBLE);
            logo_portrait.setVisibility(View.GONE);
            // Requests the logo sized to a third of the screen width, with 85 passed as the other
            // size. For example, 1080 px wide gives 360.
            ImageGlideModule.overrideImageLoad(activity, unionPcDoubleLogo, logo_right_portrait, screenWidth * 1 / 3, 85);
        } else if (!TextUtils.isEmpty(unionWapVideoLogo)) {
            logo_portrait.setVisibility(View.VISIBLE);
            logo_right_portrait.setVisibility(View.GONE);
            ImageGlideModule.overrideImageLoad(activity, unionWapVideoLogo, logo_portrait, screenWidth * 1 / 3, 85);
        }
    }

    /**
     * Landscape version of the logo choice, with the same priority but 95 as the second size.
     */
    private void setLandScreenLogo() {
        logo_right_portrait.setVisibility(View.GONE);
        logo_portrait.setVisibility(View.GONE);
        ScreenUtils screenUtils = new ScreenUtils();
        int screenWidth = screenUtils.getScreenWidth(activity);//屏幕宽度
        if (!TextUtils.isEmpty(unionPcDoubleLogo)) {//横向
            logo_right_land.setVisibility(View.VISIBLE);
            logo_land.setVisibility(View.GONE);
            ImageGlideModule.overrideImageLoad(activity, unionPcDoubleLogo, logo_right_land, screenWidth * 1 / 3, 95);
        } else if (!TextUtils.isEmpty(unionWapVideoLogo)) {//竖向显示
            logo_right_land.setVisibility(View.GONE);
            logo_land.setVisibility(View.VISIBLE);
            ImageGlideModule.overrideImageLoad(activity, unionWapVideoLogo, logo_land, screenWidth * 1 / 3, 95);
        }
    }

    /**
     * Starts playback only for token user type 1. The rest-status check runs for every user type,
     * so a paused room shows the wait image either way.
     */
    public void shouldInitTRTCOrPlayCdn() {
        if (txLiveTokenBean != null && txLiveTokenBean.getData() != null && txLiveTokenBean.getData().getUserType() == 1) {
            shouldInitTRTCOrPlayCdnNow();
        }
        initPauseLiveVideo();
    }

    public void shouldInitTRTCOrPlayCdnNow() {
        // liveType picks the player, either a real-time room or a CDN stream.
        if (liveType == LIVETYPE_TRTC) {//直播trtc
            initTRTCCloud();
        } else {//直播cdn
            playCdnLiveNow();
        }
    }

    private void initPauseLiveVideo() {
        // Rest status 1 puts the room into the paused state at once: the wait image appears and
        // playback stops.
        if (txLiveTokenBean != null && txLiveTokenBean.getData() != null && txLiveTokenBean.getData().getRestStatus() == 1) {//直播暂停状态
            onPauseLiveVideo();
        }
    }

    /**
     * Starts or restarts CDN playback. The player wrapper is created once and reused on later
     * calls, such as switching back from TRTC.
     */
    public void playCdnLiveNow() {
        if (txLiveTokenBean == null || txLiveTokenBean.getData() == null) {
            return;
        }
        if (cdnVideoView == null) {
            cdnVideoView = (TXCloudVideoView) findViewById(R.id.cdnVideoView);
        }
        if (cdnPlayUtil == null) {
            cdnPlayUtil = new CdnPlayUtil(activity, cdnVideoView, new CdnPlayUtil.CdnPlayCallBack() {
                @Override
                public void onConnected() {
                    // onConnected casts listFragment.get(0) without a size check, so the tabs must
                    // already exist. setViewData runs before any playback entry point in this
                    // class.
                    loadingProgress.setVisibility(View.GONE);
                    ((TxLiveIntroductionFragment) listFragment.get(0)).setLiveStatusRef(1);
                    //记录进入直播间的时间
                    if (enteryTimestamp == 0) {
                        enteryTimestamp = System.currentTimeMillis();
                    }
                }

                @Override
                public void onError() {
                    loadingProgress.setVisibility(View.GONE);
                }

                @Override
                public void onSnapshotComplete(Bitmap bitmap) {
                    snapshotPic.setVisibility(View.VISIBLE);
                    snapshotPic.setImageBitmap(bitmap);
                }
            });
            cdnPlayUtil.init();
        }
        txcdnLiveFrame.setVisibility(View.VISIBLE);
        snapshotPic.setVisibility(View.GONE);
        // With no play URL, the frame becomes visible but nothing plays, and playOrPause keeps its
        // previous value.
        if (!TextUtils.isEmpty(txLiveTokenBean.getData().getPlayUrl())) {
            ivdefaultBg.setVisibility(View.GONE);
            noliveLayout.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            cdnPlayUtil.playCdnLiveNow(txLiveTokenBean.getData().getPlayUrl());
            // Shows the controls and schedules them to hide after 5000 ms.
            show(longTime);
            playOrPause = 1;
        }
    }

    public void initTRTCCloud() {
        // Resets the swap state, so the first onTEBInit swap always places the board in the main
        // frame and the video in the floating container.
        isVideoPlay = false;
        playOrPause = 1;
        if (videoView == null) {
            videoView = new TXCloudVideoView(activity);
        }
        // A previous room wrapper is destroyed only when it holds both a board and a cloud
        // instance. A new wrapper is always built afterwards.
        if (trtcPlayUtil != null && (trtcPlayUtil.getmBoard() != null && trtcPlayUtil.getmTRTCCloud() != null)) {
            trtcPlayUtil.ondestory();
        }
        trtcPlayUtil = new TrtcPlayUtil(activity, videoView, txLiveTokenBean, txLiveId, new TrtcPlayUtil.TrtcPlayCallBack() {
            @Override
            public void onTEBInit() {
                loadingProgress.setVisibility(View.GONE);
                if (txLiveTouchFloatingView != null) {
                    txLiveTouchFloatingView.setVisibility(View.VISIBLE);
                }
                // onTEBInit makes the floating window visible first, so switchVideoBoard does not
                // stop at its hidden-window check and carries out the swap.
                switchVideoBoard();
            }

            @Override
            public void onTEBError() {
                loadingProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo) {
                loadingProgress.setVisibility(View.GONE);
                // Only error code -3301 shows a toast. Every other error just removes the loading
                // spinner.
                if (errCode == -3301) {
                    if (activity != null && !activity.isFinishing()) {
                        ToastUtils.showRightToast(activity, getResources().getString(R.string.live_string_roomid_exception) + "(" + errCode + ")", R.drawable.icon_warning);
                    }
                }
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                if (available) {
                    if (!TextUtils.isEmpty(userId)) {
                        // A user id is needed to record the entry time. Showing controls and
                        // marking the introduction as live happen for any available stream.
                        initTEduBoard();
                    }
                    show(longTime);
                    if (listFragment != null && listFragment.size() > 0) {
                        ((TxLiveIntroductionFragment) listFragment.get(0)).setLiveStatusRef(1);
                    }
                }
            }
        });
        txLiveFrame.setVisibility(View.VISIBLE);
        ivdefaultBg.setVisibility(View.GONE);
        noliveLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        trtcPlayUtil.initTRTCCloud();
        if (titleBarLayout != null) {
            titleBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setClickListener() {
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (DateUtils.isFastClick()) {
                    return true;
                }
                switchVideoBoard();
                return true;
            }
        });
        txLiveTouchFloatingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the floating view still handle the same events itself, so
                // dragging keeps working alongside tap detection.
                return false;
            }
        });
    }

    /**
     * Swaps video and whiteboard between txLiveFrame and mBoardContainer. Each branch empties both
     * containers before adding, so each view has exactly one parent.
     */
    private void switchVideoBoard() {
        if (trtcPlayUtil == null) {
            return;
        }
        if (txLiveTouchFloatingView == null) {
            return;
        }
        // When the floating window is hidden, the first call only reveals it and does not swap.
        if (txLiveTouchFloatingView.getVisibility() == View.GONE) {
            txLiveTouchFloatingView.setVisibility(View.VISIBLE);
            return;
        }
        if (trtcPlayUtil.getBoardview() == null) {
            return;
        }
        if (isVideoPlay) {
            isVideoPlay = false;
            abtvideoboardswitch.setBackground(DrawableUtils.getDrawable(activity, R.drawable.txlive_icon_boardswitchvideo));
            // removeAllViews on the old parent detaches videoView so it can be added elsewhere.
            // Any sibling in that container is removed as well.
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeAllViews();
            }
            txLiveFrame.removeAllViews();
            txLiveFrame.addView(videoView);
            mBoardContainer.removeAllViews();
            mBoardContainer.addView(trtcPlayUtil.getBoardview());
        } else {
            isVideoPlay = true;
            abtvideoboardswitch.setBackground(DrawableUtils.getDrawable(activity, R.drawable.txlive_icon_videoswitchboard));
            if (videoView.getParent() != null) {
                ((ViewGroup) videoView.getParent()).removeAllViews();
            }
            mBoardContainer.removeAllViews();
            mBoardContainer.addView(videoView);
            txLiveFrame.removeAllViews();
            txLiveFrame.addView(trtcPlayUtil.getBoardview());
        }
    }

    public void initTEduBoard() {
        // Writes the entry time only the first time, because later calls see a non-zero value.
        if (txLiveTokenBean != null && txLiveTokenBean.getData() != null && enteryTimestamp == 0) {
            //记录进入直播间的时间
            enteryTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Passes whiteboard sync data to the room wrapper. The first data received also removes the
     * loading spinner. Null data is ignored.
     */
    public void syncTEduBoardData(byte[] msg) {
        if (msg == null) {
            return;
        }
        if (loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }
        if (trtcPlayUtil != null) {
            trtcPlayUtil.syncTEduBoardData(msg);
        }
    }

    /**
     * Puts the screen into the ended state. Missing live info shows the no-live layout, otherwise
     * the default background. Both players are released, the swap state resets and overlays close.
     */
    public void playLiveToEnd() {
        if (txLiveInfoBean == null || txLiveInfoBean.getData() == null) {
            noliveLayout.setVisibility(View.VISIBLE);
            ivdefaultBg.setVisibility(View.GONE);
        } else {
            noliveLayout.setVisibility(View.GONE);
            ivdefaultBg.setVisibility(View.VISIBLE);
        }
        txcdnLiveFrame.setVisibility(View.GONE);
        snapshotPic.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        // The button shows the pause icon, which startLiveVideo also uses. playOrPause itself is
        // not changed here.
        abtplaypause.setBackground(DrawableUtils.getDrawable(activity, R.drawable.txlive_icon_pause));
        if (listFragment != null && listFragment.size() > 0) {
            ((TxLiveIntroductionFragment) listFragment.get(0)).setLiveStatusRef(0);
        }
        if (cdnPlayUtil != null) {
            cdnPlayUtil.onDestory(false);
        }
        isVideoPlay = false;
        txLiveFrame.setVisibility(View.GONE);
        if (txLiveTouchFloatingView != null) {
            txLiveTouchFloatingView.setVisibility(View.GONE);
        }
        if (layoutcontroller != null) {
            layoutcontroller.setVisibility(View.GONE);
        }

        if (trtcPlayUtil != null) {
            trtcPlayUtil.ondestory();
        }
    }

    /**
     * Shows the wait image and stops playback as if the user had clicked pause, so the button
     * switches to the play icon.
     */
    public void onPauseLiveVideo() {
        iv_live_wait.setVisibility(View.VISIBLE);
        stopLiveVideo(true);
    }

    /**
     * Hides the wait image and restarts playback. isClick is false, so an existing entry time is
     * kept.
     */
    public void onResumeLiveVideo() {
        iv_live_wait.setVisibility(View.GONE);
        startLiveVideo(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.backBtn) {
            if (DateUtils.isFastClick()) {
                return;
            }
            // In landscape, back returns to portrait first. Only in portrait does it go on to
            // closing the keyboard or emoji panel, or exiting.
            if (isLandScreen || TxLiveScreenUtils.isLandscape(activity)) {//横屏
                portraitScreen();
                return;
            }
            isNeedHideLayout();
        } else if (id == R.id.introduce) {
            introduce.setBackgroundResource(R.drawable.searchhome_menu_select);
            imChat.setBackgroundResource(R.drawable.menu_normal_bg);
            handout.setBackgroundResource(R.drawable.menu_normal_bg);
            viewPage.setCurrentItem(0);
        } else if (id == R.id.imChat) {
            imChat.setBackgroundResource(R.drawable.searchhome_menu_select);
            introduce.setBackgroundResource(R.drawable.menu_normal_bg);
            handout.setBackgroundResource(R.drawable.menu_normal_bg);
            viewPage.setCurrentItem(1);
        } else if (id == R.id.handout) {
            handout.setBackgroundResource(R.drawable.searchhome_menu_select);
            imChat.setBackgroundResource(R.drawable.menu_normal_bg);
            introduce.setBackgroundResource(R.drawable.menu_normal_bg);
            // The handout tab is always the last page, so its index is size − 1 whether or not
            // chat exists.
            viewPage.setCurrentItem(listFragment.size() - 1);
        } else if (id == R.id.txLiveFrame || id == R.id.txcdnLiveFrame || id == R.id.snapshotPic) {
            // Tapping the video area toggles the controls. Showing them restarts the 5000 ms
            // auto-hide.
            if (isShowing) {
                hide();
            } else {
                show(longTime);
            }
        } else if (id == R.id.abtplaypause) {
            if (DateUtils.isFastClick()) {
                return;
            }
            // When playOrPause is still 0, neither branch runs.
            if (playOrPause == 1) {//播放
                stopLiveVideo(true);
            } else if (playOrPause == 2) {//暂停
                startLiveVideo(true);
            }
        } else if (id == R.id.abtrefresh) {
            if (DateUtils.isFastClick()) {
                return;
            }
            refreshLiveVideo();
        } else if (id == R.id.abtfullscreen) {
            if (DateUtils.isFastClick()) {
                return;
            }
            switchLandOrPortraitScreen();
        } else if (id == R.id.abtclose) {
            if (DateUtils.isFastClick()) {
                return;
            }
            if (txLiveTouchFloatingView != null) {
                txLiveTouchFloatingView.setVisibility(View.GONE);
            }
        } else if (id == R.id.abtvideoboardswitch) {
            if (DateUtils.isFastClick()) {
                return;
            }
            switchVideoBoard();
        } else if (id == R.id.liveTypeTxt) {
            // Toggles the line selector. When it opens, the current line is marked in the
            // highlight colour and the other line in white.
            if (liveTypeTxtLayout.getVisibility() == View.VISIBLE) {
                liveTypeTxtLayout.setVisibility(View.GONE);
            } else {
                liveTypeTxtLayout.setVisibility(View.VISIBLE);
                if (liveType == LIVETYPE_CDN) {//直播cdn
                    liveTypeTxt1.setTextColor(getResources().getColor(R.color.color_e13b29));
                    liveTypeTxt2.setTextColor(getResources().getColor(R.color.white));
                } else {//直播trtc
                    liveTypeTxt1.setTextColor(getResources().getColor(R.color.white));
                    liveTypeTxt2.setTextColor(getResources().getColor(R.color.color_e13b29));
                }
            }
        } else if (id == R.id.liveTypeTxt1) {
            liveTypeTxtLayout.setVisibility(View.GONE);
            // Switching to CDN happens only when TRTC is active: the room and floating board are
            // torn down, then the stream starts.
            if (liveType == LIVETYPE_TRTC) {//直播trtc
                abtplaypause.setBackground(DrawableUtils.getDrawable(activity, R.drawable.txlive_icon_pause));
                liveType = LIVETYPE_CDN;
                liveTypeTxt.setText(getResources().getString(R.string.live_livetype_1));
                abtvideoboardswitch.setVisibility(View.GONE);
                txLiveFrame.setVisibility(View.GONE);
                txLiveTouchFloatingView.setVisibility(View.GONE);
                if (trtcPlayUtil != null) {
                    trtcPlayUtil.ondestory();
                }
                playCdnLiveNow();
            }
        } else if (id == R.id.liveTypeTxt2) {
            liveTypeTxtLayout.setVisibility(View.GONE);
            // Switching to TRTC happens only when CDN is active: the CDN player is released, its
            // views are hidden, and a fresh room is built.
            if (liveType == LIVETYPE_CDN) {//直播cdn
                abtplaypause.setBackground(DrawableUtils.getDrawable(activity, R.drawable.txlive_icon_pause));
                liveType = LIVETYPE_TRTC;
                liveTypeTxt.setText(getResources().getString(R.string.live_livetype_2));
                abtvideoboardswitch.setVisibility(View.VISIBLE);
                if (cdnPlayUtil != null) {
                    cdnPlayUtil.onDestory(false);
                }
                txcdnLiveFrame.setVisibility(View.GONE);
                snapshotPic.setVisibility(View.GONE);
                initTRTCCloud();
            }
        }
    }

    /**
     * The fullscreen button goes by isLandScreen rather than by asking the system for the
     * orientation.
     */
    private void switchLandOrPortraitScreen() {
        if (isLandScreen) {//横屏
            portraitScreen();
        } else {
            landScreen();
        }
    }

    /**
     * Makes the video area fill the whole screen and hides the tabs and pages. If the system
     * delivers the resulting configuration change to onConfigurationChanged, landScreen runs again
     * and reapplies the same state.
     */
    private void landScreen() {
        ((Button) findViewById(R.id.abtfullscreen)).setBackground(DrawableUtils.getDrawable(activity, R.drawable.txlive_icon_portraitscreen));
        viewPage.setVisibility(View.GONE);
        findViewById(R.id.rltabs).setVisibility(View.GONE);
        int screenWidth = new ScreenUtils().getScreenWidth(activity);
        int screenHeight = new ScreenUtils().getScreenHeight(activity);
        RelativeLayout rllivevideo = (RelativeLayout) findViewById(R.id.rllivevideo);
        LinearLayout.LayoutParams rllivevideoParams = (LinearLayout.LayoutParams) rllivevideo.getLayoutParams();
        rllivevideoParams.width = screenWidth;
        rllivevideoParams.height = screenHeight;
        rllivevideo.setLayoutParams(rllivevideoParams);
        setFloatingView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // FORCE_NOT_FULLSCREEN is cleared before FULLSCREEN is added, because the first flag would
        // block the second.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setLandScreenLogo();
    }

    /**
     * Reverses landScreen: shows the tabs and pages again and restores the 16:9 video height from
     * the screen width.
     */
    private void portraitScreen() {
        ((Button) findViewById(R.id.abtfullscreen)).setBackground(DrawableUtils.getDrawable(activity, R.drawable.txlive_icon_fullscreen));
        viewPage.setVisibility(View.VISIBLE);
        findViewById(R.id.rltabs).setVisibility(View.VISIBLE);
        int screenWidth = new ScreenUtils().getScreenWidth(activity);
        RelativeLayout rllivevideo = (RelativeLayout) findViewById(R.id.rllivevideo);
        LinearLayout.LayoutParams rllivevideoParams = (LinearLayout.LayoutParams) rllivevideo.getLayoutParams();
        rllivevideoParams.width = screenWidth;
        rllivevideoParams.height = (int) (screenWidth * 9.0 / 16.0);
        rllivevideo.setLayoutParams(rllivevideoParams);
        setFloatingView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setPortraitScreenIcon();
    }

    /**
     * Stops whichever player liveType selects. A CDN player also learns whether a click triggered
     * the stop.
     */
    private void stopLiveVideo(boolean isClick) {
        if (liveType == LIVETYPE_TRTC) {//直播trtc
            if (trtcPlayUtil != null) {
                trtcPlayUtil.stopLiveVideo();
            }
        } else {//直播cdn
            if (cdnPlayUtil != null) {
                cdnPlayUtil.stopLiveVideoForClick(isClick);
            }
        }
        abtplaypause.setBackground(DrawableUtils.getDrawable(activity, R.drawable.txlive_icon_play));
        // The paused state is recorded even if no player exists yet, so the next play click calls
        // startLiveVideo.
        playOrPause = 2;
    }

    /**
     * Resumes whichever player liveType selects and hides any CDN snapshot image.
     */
    private void startLiveVideo(boolean isClick) {
        if (abtplaypause != null) {
            abtplaypause.setBackground(DrawableUtils.getDrawable(activity, R.drawable.txlive_icon_pause));
        }
        playOrPause = 1;
        snapshotPic.setVisibility(View.GONE);
        if (liveType == LIVETYPE_TRTC) {//直播trtc
            if (trtcPlayUtil != null) {
                trtcPlayUtil.startLiveVideo();
            }
        } else {//直播cdn
            if (cdnPlayUtil != null) {
                cdnPlayUtil.startLiveVideoForClick();
            }
        }
        // A click on play always restarts the entry time. Other callers set it only when nothing
        // has been recorded yet.
        if (isClick || enteryTimestamp == 0) {
            //记录进入直播间的时间
            enteryTimestamp = System.currentTimeMillis();
        }
    }

    private void refreshLiveVideo() {
        // Refresh is a stop then a start. Both pass isClick false, so the entry time survives and
        // the button ends on the pause icon.
        stopLiveVideo(false);
        startLiveVideo(false);
    }

    @Override
    protected void onDestroy() {
        // Teardown order: mark the activity destroyed, cancel this screen's requests, unregister
        // events, end IM, release both players, and drop any pending hide message.
        super.onDestroy();
        isOnDestory = true;
        // Cancels every OkGo request tagged with TAG, the tag each request in this class uses.
        OkGo.getInstance().cancelTag(TAG);
        EventBus.getDefault().unregister(this);
        if (txLiveIntroductionFragment != null) {
            txLiveIntroductionFragment.exitPage();
        }
        // A login attempt needs a full logout, after which the SDK is uninitialised. Without one,
        // only the uninit runs. The chat listener is removed first so no message reaches a
        // destroyed page.
        if (isInitIM) {
            if (txLiveInteractChatFragment != null) {
                txLiveInteractChatFragment.removeAdvancedMsgListener();
            }
            txLiveLogout();
            isInitIM = false;
        } else {
            txLiveLoginUnInit();
        }
        if (trtcPlayUtil != null) {
            trtcPlayUtil.ondestory();
        }
        if (cdnPlayUtil != null) {
            // The CDN player gets true here, while stream end and line switching pass false.
            cdnPlayUtil.onDestory(true);
        }
        // Drops any delayed HIDE message, so hide() never runs after destruction.
        handler.removeMessages(HIDE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DataHolder dataHolder) {
        if (dataHolder == null) {
            return;
        }
        if (dataHolder.getCode() == 10) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is handled. It leaves landscape first, and otherwise closes
        // the keyboard or emoji panel or asks to exit; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isLandScreen) {//横屏
                portraitScreen();
            } else {
                isNeedHideLayout();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces any pending auto-hide. A negative time leaves the controls shown with no timer; for
     * example, show(5000) hides them after 5 s.
     */
    public void resetHideTime(int longTime) {
        handler.removeMessages(HIDE);
        if (longTime >= 0) {
            Message msg = handler.obtainMessage(HIDE);
            handler.sendMessageDelayed(msg, longTime);
        }
    }

    /**
     * Shows the title and control bars if they are hidden. It always restarts the hide timer, so
     * repeated taps push the auto-hide further out.
     */
    public void show(int longTime) {
        if (!isShowing) {
            isShowing = true;
            if (titleBarLayout != null) {
                titleBarLayout.setVisibility(View.VISIBLE);
            }
            if (layoutcontroller != null) {
                layoutcontroller.setVisibility(View.VISIBLE);
            }
        }
        resetHideTime(longTime);
    }

    /**
     * Also closes the line selector, so it cannot stay open over hidden controls.
     */
    public void hide() {
        if (isShowing) {
            isShowing = false;
            if (titleBarLayout != null) {
                titleBarLayout.setVisibility(View.GONE);
            }
            if (layoutcontroller != null) {
                layoutcontroller.setVisibility(View.GONE);
            }
            if (liveTypeTxtLayout != null) {
                liveTypeTxtLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Highlights the tab for a page index. Index 1 is the chat page when chat exists, and
     * otherwise the handout page. Moving to the introduction also closes the chat keyboard and
     * emoji panel.
     */
    private void getPageSelect(int select) {
        if (select == 0) {
            introduce.setBackgroundResource(R.drawable.searchhome_menu_select);
            introduce.setTextColor(this.getResources().getColor(R.color.C11));
            imChat.setBackgroundResource(R.drawable.menu_normal_bg);
            imChat.setTextColor(this.getResources().getColor(R.color.color_999999));
            handout.setBackgroundResource(R.drawable.menu_normal_bg);
            handout.setTextColor(this.getResources().getColor(R.color.color_999999));
            if (listFragment != null && listFragment.size() > 1 && imChat.getVisibility() == View.VISIBLE) {
                Fragment f = listFragment.get(1);
                if (f instanceof TxLiveInteractChatFragment) {
                    TxLiveInteractChatFragment chatFragment = (TxLiveInteractChatFragment) listFragment.get(1);
                    if (chatFragment != null) {
                        chatFragment.hideKeyBoard();
                        chatFragment.hideEmojiFaceLayout();
                    }
                }
            }
        } else if (select == 1) {
            // Chat visibility decides what position 1 means, because initViewPage leaves chat out
            // after a failed login.
            if (imChat.getVisibility() == View.VISIBLE) {
                imChat.setBackgroundResource(R.drawable.searchhome_menu_select);
                imChat.setTextColor(this.getResources().getColor(R.color.C11));
                introduce.setBackgroundResource(R.drawable.menu_normal_bg);
                introduce.setTextColor(this.getResources().getColor(R.color.color_999999));
                handout.setBackgroundResource(R.drawable.menu_normal_bg);
                handout.setTextColor(this.getResources().getColor(R.color.color_999999));
            } else {
                handout.setBackgroundResource(R.drawable.searchhome_menu_select);
                handout.setTextColor(this.getResources().getColor(R.color.C11));
                introduce.setBackgroundResource(R.drawable.menu_normal_bg);
                introduce.setTextColor(this.getResources().getColor(R.color.color_999999));
                imChat.setBackgroundResource(R.drawable.menu_normal_bg);
                imChat.setTextColor(this.getResources().getColor(R.color.color_999999));
            }
        } else if (select == 2) {
            handout.setBackgroundResource(R.drawable.searchhome_menu_select);
            handout.setTextColor(this.getResources().getColor(R.color.C11));
            introduce.setBackgroundResource(R.drawable.menu_normal_bg);
            introduce.setTextColor(this.getResources().getColor(R.color.color_999999));
            imChat.setBackgroundResource(R.drawable.menu_normal_bg);
            imChat.setTextColor(this.getResources().getColor(R.color.color_999999));
        }
    }

    /**
     * 设置浮窗的大小
     */
    private void setFloatingView() {
        // The floating board is always 184×104 dp, whatever the orientation. Both orientation
        // methods call this after resizing the video area.
        ViewGroup.LayoutParams params = txLiveTouchFloatingView.getLayoutParams();
        params.width = new DensityUtils().dpToPx(activity, DP_FLOATING_PPT_WIDTH_PORT);
        params.height = new DensityUtils().dpToPx(activity, DP_FLOATING_PPT_HEIGHT_PORT);
        txLiveTouchFloatingView.setLayoutParams(params);
    }

    @Override
    public void reload(int type) {
        super.reload(type);
        getLiveHandoutList(txLiveId);
    }

    /**
     * Back in portrait first closes the chat keyboard, then the emoji panel, and only when neither
     * is open shows the exit dialog. Without a chat page, the dialog appears at once.
     */
    private void isNeedHideLayout() {
        if (imChat.getVisibility() == View.VISIBLE) {
            if (listFragment != null && listFragment.size() > 1) {
                Fragment f = listFragment.get(1);
                if (f instanceof TxLiveInteractChatFragment) {
                    TxLiveInteractChatFragment chatFragment = (TxLiveInteractChatFragment) listFragment.get(1);
                    if (chatFragment != null) {
                        if (chatFragment.isSoftShowing()) {//键盘已经显示
                            chatFragment.hideKeyBoard();
                            return;
                        } else {//键盘隐藏
                            if (chatFragment.getEmojiFaceVisibility() == View.VISIBLE) {//表情显示，则隐藏
                                chatFragment.hideEmojiFaceLayout();
                                return;
                            }
                        }
                    }
                }
                exitLiveActivity(false);
            } else {
                exitLiveActivity(false);
            }
        } else {
            exitLiveActivity(false);
        }
    }

    /**
     * Asks for confirmation before leaving. Cancel runs an empty listener, and only the confirm
     * button finishes the activity.
     */
    private void exitLiveActivity(boolean isEducationalLive) {
        TipsDialog.showDialog(activity, "", getString(R.string.txlive_exitroom_confirm),
                getString(R.string.cancel), getString(R.string.txlive_exitroom), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TXLivePlayActivity.this.finish();
                    }
                });
    }

    /**
     * 使用系统默认的主机名校验
     */
    private class SafeHostnameVerifier implements HostnameVerifier {
        /**
         * Delegates each host check to the default verifier of HttpsURLConnection. OkGo's client
         * is given this in initOkGo.
         */
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
