/*
 * Shows a live room's introduction tab: cover image, title, teacher name, a live-status badge, a
 * web description and a viewer count, all taken from the fragment arguments. When the view is
 * created and the IM SDK reports an app id above zero, it registers message and group listeners,
 * joins the room's chat group and fetches the group's member count. The count then follows member
 * enter and leave events. Custom REST data sent to the group becomes playback calls on a host
 * TXLivePlayActivity. The host pushes status changes through setLiveStatusRef, and exitPage
 * detaches the listeners.
 */
package com.tencent.live.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.examda.library.glide.ImageGlideModule;
import com.example.tencent_live_package.R;
import com.solnevik.activity.base.BaseLazyFragment;
import com.solnevik.union.utils.DrawableUtils;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.live.TXLivePlayActivity;
import com.tencent.live.service.TxLiveLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TxLiveIntroductionFragment extends BaseLazyFragment {

    private View parentView;
    /**
     * IM group id, read from the "roomId" argument in initViewData; the listeners and the join and
     * count calls all compare against or send this id.
     */
    private String chatGroupId;
    /**
     * Description page address; loaded into the WebView only when it is non-empty.
     */
    private String detailDesclUrl;
    private int liveStatusRef = 2; //直播状态  0：直播结束 1 在播  2没有直播
    /**
     * Viewer count shown in the tab; starts at 0, which setWatchCount displays as "-".
     */
    private int memberCount;
    /**
     * Set true in onCreateView and cleared by lazyLoad, so the view and IM setup run at most once
     * per created view.
     */
    private boolean isFirstLoad = false;
    private V2TIMAdvancedMsgListener v2TIMAdvancedMsgListener;
    private V2TIMGroupListener v2TIMGroupListener;

    private void initGroupListner() {
        // Listeners of an earlier view of this fragment are removed before new ones are added.
        exitPage();
        v2TIMAdvancedMsgListener = new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {

            }

            @Override
            public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {

            }

            @Override
            public void onRecvMessageRevoked(String msgID) {
            }

            @Override
            public void onRecvMessageModified(V2TIMMessage msg) {

            }
        };

        // The same instance is kept in the field so exitPage can remove exactly this listener.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(v2TIMAdvancedMsgListener);
        // Only three callbacks act here: member enter, member leave and REST custom data; the rest
        // only forward to the default implementation.
        v2TIMGroupListener = new V2TIMGroupListener() {
            @Override
            public void onMemberEnter(String groupID, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberEnter(groupID, memberList);
                // Counts every member who entered this room's group; onMemberLeave lowers it.
                if (!TextUtils.isEmpty(groupID) && memberList != null && groupID.equals(chatGroupId)) {
                    // Adds the whole batch, e.g. a count of 10 with two members entering becomes
                    // 12 and is redrawn at once.
                    memberCount += memberList.size();
                    setWatchCount();
                }
            }

            @Override
            public void onMemberLeave(String groupID, V2TIMGroupMemberInfo member) {
                super.onMemberLeave(groupID, member);
                if (!TextUtils.isEmpty(groupID) && groupID.equals(chatGroupId)) {
                    // Lowers the count by one per leave event, without re-reading the server
                    // total.
                    memberCount--;
                    setWatchCount();
                }
            }

            @Override
            public void onMemberInvited(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberInvited(groupID, opUser, memberList);
            }

            @Override
            public void onMemberKicked(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onMemberKicked(groupID, opUser, memberList);
            }

            @Override
            public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMMemberChangeInfoList) {
                super.onMemberInfoChanged(groupID, v2TIMMemberChangeInfoList);
            }

            @Override
            public void onGroupCreated(String groupID) {
                super.onGroupCreated(groupID);
            }

            @Override
            public void onGroupDismissed(String groupID, V2TIMGroupMemberInfo opUser) {
                super.onGroupDismissed(groupID, opUser);
            }

            @Override
            public void onGroupRecycled(String groupID, V2TIMGroupMemberInfo opUser) {
                super.onGroupRecycled(groupID, opUser);
            }

            @Override
            public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
                super.onGroupInfoChanged(groupID, changeInfos);
            }

            @Override
            public void onReceiveJoinApplication(String groupID, V2TIMGroupMemberInfo member, String opReason) {
                super.onReceiveJoinApplication(groupID, member, opReason);
            }

            @Override
            public void onApplicationProcessed(String groupID, V2TIMGroupMemberInfo opUser, boolean isAgreeJoin, String opReason) {
                super.onApplicationProcessed(groupID, opUser, isAgreeJoin, opReason);
            }

            @Override
            public void onGrantAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onGrantAdministrator(groupID, opUser, memberList);
            }

            @Override
            public void onRevokeAdministrator(String groupID, V2TIMGroupMemberInfo opUser, List<V2TIMGroupMemberInfo> memberList) {
                super.onRevokeAdministrator(groupID, opUser, memberList);
            }

            @Override
            public void onQuitFromGroup(String groupID) {
                super.onQuitFromGroup(groupID);
            }

            @Override
            public void onGroupAttributeChanged(String groupID, Map<String, String> groupAttributeMap) {
                super.onGroupAttributeChanged(groupID, groupAttributeMap);
            }

            @Override
            public void onReceiveRESTCustomData(String groupID, byte[] customData) {
                super.onReceiveRESTCustomData(groupID, customData);
                // Ignores data for other groups, so payloads for other rooms never touch this
                // player.
                if (!TextUtils.isEmpty(groupID) && customData != null && groupID.equals(chatGroupId)) {
                    // The bytes are decoded with the platform default charset.
                    String dataStr = new String(customData);
                    if (!TextUtils.isEmpty(dataStr)) {
                        // Tested as substrings in this order, and only the first match acts; for
                        // example a payload "{event:221}" fails the 200, 300 and 220 tests and
                        // resumes the video.
                        if (dataStr.contains("event:200")) { //重新更新视频流
                            // When the fragment sits in any other activity, the event is dropped.
                            if (getHostActivity() != null && getHostActivity() instanceof TXLivePlayActivity) {
                                ((TXLivePlayActivity) getHostActivity()).shouldInitTRTCOrPlayCdnNow();
                            }
                        } else if (dataStr.contains("event:300")) { //直播结束
                            if (getHostActivity() != null && getHostActivity() instanceof TXLivePlayActivity) {
                                ((TXLivePlayActivity) getHostActivity()).playLiveToEnd();
                            }
                        } else if (dataStr.contains("event:220")) { //暂停直播
                            if (getHostActivity() != null && getHostActivity() instanceof TXLivePlayActivity) {
                                ((TXLivePlayActivity) getHostActivity()).onPauseLiveVideo();
                            }
                        } else if (dataStr.contains("event:221")) { //开始直播
                            if (getHostActivity() != null && getHostActivity() instanceof TXLivePlayActivity) {
                                ((TXLivePlayActivity) getHostActivity()).onResumeLiveVideo();
                            }
                        }
                    }

                }
            }
        };
        //添加群监听
        V2TIMManager.getInstance().addGroupListener(v2TIMGroupListener);

        List<String> groupIds = new ArrayList<>();
        groupIds.add(chatGroupId);
        V2TIMManager.getGroupManager().getGroupsInfo(groupIds, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {

            }
        });
        // Joins with an empty request message; the viewer count is only fetched from the server
        // after the join is settled.
        V2TIMManager.getInstance().joinGroup(chatGroupId, "", new V2TIMCallback() {
            @Override
            public void onSuccess() {
                setTxLiveWatchCount();
            }

            @Override
            public void onError(int code, String desc) {
                // 10013: already a member of the group
                if (code == 10013) {
                    setTxLiveWatchCount();
                } else {
                    // Any other join failure shows the count already held, which is "-" while it
                    // is still 0.
                    setWatchCount();
                }
            }
        });
    }

    /**
     * Fills the static views from the arguments; it must run before initGroupListner, because it
     * is where chatGroupId is set.
     */
    private void initViewData() {
        if (parentView == null || getArguments() == null)
            return;
        if (getHostActivity() == null) return;
        Bundle args = getArguments();
        chatGroupId = args.getString("roomId");
        // 9470085 is passed as given, along with a fallback drawable for the cover.
        ImageView ivlivecover = (ImageView) parentView.findViewById(R.id.live_cover_iv);
        ImageGlideModule.showImageBitmap(args.getString("teacherPic"),
                ivlivecover, 9470085, R.drawable.imformation_moren_advertisement);

        TextView titletv = (TextView) parentView.findViewById(R.id.title_tv);
        // With an empty or missing title the layout's own text stays.
        if (!TextUtils.isEmpty(args.getString("title"))) titletv.setText(args.getString("title"));
        // Draws the badge from the current liveStatusRef, which setLiveStatusRef may have set
        // before the view existed.
        setTxLiveStatus();
        TextView tvtxliveteachername = (TextView) parentView.findViewById(R.id.tvteachername);
        // The teacher name is formatted into a string resource rather than set directly.
        tvtxliveteachername.setText(getHostActivity().getString(R.string.txlive_live_teachername, args.getString("teacherName")));

        detailDesclUrl = args.getString("detailDesclUrl");
        if (!TextUtils.isEmpty(detailDesclUrl)) {
            setDetailDescription();
        }
    }


    /**
     * Packs every value under the string keys that initViewData reads; "roomId" is the IM group
     * id.
     */
    public static TxLiveIntroductionFragment newInstance(String chatGroupId, String teacherPic, String title,
                                                         String teacherName, String detailDesclUrl, String startDate, String endDate) {
        Bundle args = new Bundle();
        args.putString("roomId", chatGroupId);
        args.putString("teacherPic", teacherPic);
        args.putString("title", title);
        args.putString("teacherName", teacherName);
        args.putString("detailDesclUrl", detailDesclUrl);
        args.putString("startDate", startDate);
        args.putString("endDate", endDate);
        TxLiveIntroductionFragment fragment = new TxLiveIntroductionFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Does nothing until the view and host exist; page loading is handed to the inherited
     * controller with the host activity.
     */
    private void setDetailDescription() {
        if (parentView == null || getHostActivity() == null)
            return;
        WebView webview = (WebView) parentView.findViewById(R.id.webview);
        controller.loadWebUrl(webview, getHostActivity(), detailDesclUrl);
    }


    //设置直播状态
    private void setTxLiveStatus() {
        if (parentView == null || getHostActivity() == null)
            return;
        // The not-started text, icon and grey color are the defaults, so status 2 and any value
        // other than 0 or 1 end up here.
        String liveStatu = getHostActivity().getString(R.string.txlive_livestatus_notstart);
        Drawable drawable = DrawableUtils.getDrawable(getHostActivity(), R.drawable.txlive_icon_status);
        int color = DrawableUtils.getColor(getHostActivity(), R.color.color_666666);
        if (liveStatusRef == 1) { //(直播进行中)
            liveStatu = getHostActivity().getString(R.string.txlive_livestatus_living);
            drawable = DrawableUtils.getDrawable(getHostActivity(), R.drawable.txlive_icon_living);
            color = DrawableUtils.getColor(getHostActivity(), R.color.C4);
        } else if (liveStatusRef == 0) { //  (直播结束)
            liveStatu = getHostActivity().getString(R.string.txlive_livestatus_liveend);
            drawable = DrawableUtils.getDrawable(getHostActivity(), R.drawable.txlive_icon_endlive);
            color = DrawableUtils.getColor(getHostActivity(), R.color.color_666666);
        }
        TextView tvlivestatus = (TextView) parentView.findViewById(R.id.tvlivestatus);
        tvlivestatus.setText(liveStatu);
        tvlivestatus.setTextColor(color);
        if (drawable != null) {
            // setCompoundDrawables draws a drawable only within its bounds, so they are set to its
            // intrinsic size first; without this the icon would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvlivestatus.setCompoundDrawables(drawable, null, null, null);
        }
    }

    //设置腾讯云看播的人数
    private void setTxLiveWatchCount() {
        if (parentView == null)
            return;
        if (TxLiveLogin.getSdkAppId() > 0) {
            List<String> groupIds = new ArrayList<>();
            groupIds.add(chatGroupId);
            V2TIMManager.getGroupManager().getGroupsInfo(groupIds, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
                @Override
                public void onError(int code, String desc) {
                    // On failure the held count stays and is only redrawn.
                    setWatchCount();
                }

                @Override
                public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                    // Only the first result is read, since exactly one group id was requested; a
                    // null result or null group info leaves the view unchanged.
                    if (getHostActivity() != null && v2TIMGroupInfoResults != null && v2TIMGroupInfoResults.size() > 0) {
                        V2TIMGroupInfoResult v2TIMGroupInfoResult = v2TIMGroupInfoResults.get(0);
                        if (v2TIMGroupInfoResult == null) return;
                        V2TIMGroupInfo v2TIMGroupInfo = v2TIMGroupInfoResult.getGroupInfo();
                        if (v2TIMGroupInfo == null) return;
                        // Overwrites any total built up by enter and leave events, so the server
                        // value wins.
                        memberCount = v2TIMGroupInfo.getMemberCount();
                        setWatchCount();
                    }
                }
            });
        }
    }


    /**
     * Redraws the count text; before the view or host exist this is a no-op, and the value in
     * memberCount is kept for later.
     */
    private void setWatchCount() {
        if (parentView == null || getHostActivity() == null)
            return;
        TextView tvwatchcount = (TextView) parentView.findViewById(R.id.tvwatchcount);
        // A count of 0 shows "-", while 37 is formatted as "37" into the same resource string.
        tvwatchcount.setText(memberCount == 0 ? getHostActivity().getString(R.string.txlive_live_watchlivecount, "-") : getHostActivity().getString(R.string.txlive_live_watchlivecount, "" + memberCount));
    }


    /**
     * Public, so the host can detach both listeners; initGroupListner also calls it first to avoid
     * adding a second copy of each.
     */
    public void exitPage() {
        if (v2TIMAdvancedMsgListener != null) {
            V2TIMManager.getMessageManager().removeAdvancedMsgListener(v2TIMAdvancedMsgListener);
        }
        if (v2TIMGroupListener != null) {
            V2TIMManager.getInstance().removeGroupListener(v2TIMGroupListener);
        }
    }

    /**
     * Runs the one-time setup only when the base class reports the fragment visible and the
     * first-load flag is still set.
     */
    @Override
    protected void lazyLoad() {
        if (isVisible && isFirstLoad) {
            isFirstLoad = false;
            initViewData();
            // IM listeners, the group join and the count fetch need an SDK app id above zero;
            // without one only the static views are filled.
            if (TxLiveLogin.getSdkAppId() > 0)
                initGroupListner();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the layout's root layout params are not applied from a
        // container.
        parentView = inflater.inflate(R.layout.txlive_introduction_fragment, null);
        // Without arguments the flag stays false, so lazyLoad never fills the views or touches the
        // IM SDK.
        if (getArguments() == null) return parentView;
        isFirstLoad = true;
        lazyLoad();
        return parentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the status (0 ended, 1 live, other values not started) and redraws the badge at once
     * if the view exists.
     */
    public void setLiveStatusRef(int liveStatus) {
        liveStatusRef = liveStatus;
        setTxLiveStatus();
    }
}
