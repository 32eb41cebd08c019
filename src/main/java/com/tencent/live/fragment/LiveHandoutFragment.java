/*
 * Shows a live session's handouts as rows, each with a download-state label and a button that
 * warns, opens the file or starts a download, depending on that state. The list comes from the
 * fragment arguments when the view is created, or from a network request in reload. Before each
 * redraw, stored download records for userId are merged into the beans. Download finish and error
 * broadcasts change the matching bean's state and redraw every row. handoutList, liveId, userId
 * and loadingDialog are shared by the view code, the receiver and the request callbacks.
 */
package com.tencent.live.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.tencent_live_package.R;
import com.lzy.okgo.OkGo;
import com.solnevik.activity.PDFViewActivity;
import com.solnevik.activity.base.BaseLazyFragment;
import com.solnevik.db.MaterialDatabase;
import com.solnevik.union.base.ApiResponseCode;
import com.solnevik.union.entitys.MaterialsDataEntiy;
import com.solnevik.union.httpclient.HttpCallback;
import com.example.polyv_package.utils.DateUtils;
import com.solnevik.union.utils.DrawableUtils;
import com.example.polyv_package.utils.ToastUtils;
import com.solnevik.view.JudgeNestedScrollView;
import com.solnevik.view.dialog.LoadingDialog;
import com.tencent.live.down.LiveHandoutDownManager;
import com.tencent.live.down.LiveHandoutDownload;
import com.tencent.live.entitys.LiveHandoutBean;
import com.tencent.live.entitys.LiveHandoutDbDataEntiy;
import com.tencent.live.networking.ClientTxLive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:直播讲义Fragment
 */

public class LiveHandoutFragment extends BaseLazyFragment {

    private View rootView;
    private JudgeNestedScrollView sl_group_view;
    private Activity activity;
    /**
     * The same tag is passed to the handout list request and to OkGo.cancelTag in onDestroy, so
     * pending list requests are dropped when the fragment is destroyed.
     */
    private String tag = "LiveHandoutFragment";
    /**
     * Beans in this list are changed in place by the receiver, the download button and the state
     * merge, and the rows are always rebuilt from it.
     */
    private List<LiveHandoutBean> handoutList;//讲义列表数据
    private LinearLayout ll_live_handout_add;
    private LoadingDialog loadingDialog;
    private MyReceiver myReceiver;
    private LiveHandoutDownload liveHandoutDownload;
    private String liveId;
    /**
     * userId is the key for every local download query (getDownData, queryByLectureId), so
     * handouts downloaded under another user show as not downloaded.
     */
    private String userId;

    /**
     * The receiver listens for both actions; their intents carry "lectureId" and "userId" extras,
     * and error intents also carry "title".
     */
    public static final String DOWNFINISH = "com.examda.down.handout.finish";// 下载讲义完成
    public static final String DOWNERROR = "com.examda.down.handout.error";// 下载讲义失败

    public static LiveHandoutFragment newInstance(List<LiveHandoutBean> list, String liveId,String userId) {
        Bundle args = new Bundle();
        // The cast throws ClassCastException if the list object does not implement Serializable,
        // so callers must pass a serializable list type such as ArrayList.
        args.putSerializable("handoutList", (Serializable) list);
        args.putString("liveId", liveId);
        args.putString("userId", userId);
        LiveHandoutFragment fragment = new LiveHandoutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The stored activity is used to inflate rows, show toasts, open the local databases and
        // start the PDF viewer.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.live_handout_fragment, container, false);
        // Registered once, with the first view, and unregistered in onDestroy. Both steps are
        // skipped when there is no host context.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DOWNFINISH);
            filter.addAction(DOWNERROR);
            if (getHostContext() != null) {
                getHostContext().registerReceiver(myReceiver, filter);// 注册广播接收
            }
        }
        initView();
        return rootView;
    }

    /**
     * 接收下载广播
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is dismissed before the action is checked, so any finish or error
            // broadcast closes the downloading dialog, even one for a different handout.
            String action = intent.getAction();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (!TextUtils.isEmpty(action)) {
                String lectureId = intent.getStringExtra("lectureId");
                String userId = intent.getStringExtra("userId");
                if (action.equals(DOWNFINISH)) {
                    // A finished download marks the bean DOWN_TYPE_TWO, which makes its row
                    // clickable on the next redraw.
                    refreshAdapterList(lectureId, userId, MaterialDatabase.DOWN_TYPE_TWO);
                } else if (action.equals(DOWNERROR)) {
                    // A failed download is marked DOWN_TYPE_THREE; a later button press on that
                    // row starts the download again.
                    refreshAdapterList(lectureId, userId, MaterialDatabase.DOWN_TYPE_THREE);
                    String title = intent.getStringExtra("title");
                    if (!TextUtils.isEmpty(title)) {
                        ToastUtils.showToast(activity,
                            activity.getResources().getString(R.string.datum_fail, title));
                    }
                }
            }
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        sl_group_view = (JudgeNestedScrollView) rootView.findViewById(R.id.sl_group_view);
        ll_live_handout_add = (LinearLayout) rootView.findViewById(R.id.ll_live_handout_add);
        // Each time the view is created, handoutList is replaced by the list in the arguments, so
        // states changed before a view rebuild are taken again from the local records.
        if(getArguments() != null){
            liveId = getArguments().getString("liveId");
            userId = getArguments().getString("userId");
            handoutList = (List<LiveHandoutBean>) getArguments().getSerializable("handoutList");
        }
        sl_group_view.setBackgroundResource(R.color.color_424242);
        if (handoutList != null && handoutList.size() > 0) {
            initItemView();
        } else {
            // The empty list is kept instead of null, so the network callback can append to it
            // after a reload.
            handoutList = new ArrayList<>();
            comFailView(rootView, R.drawable.default_no_content,
                getHostContext().getResources().getString(R.string.common_string_networkproblem),
                getHostContext().getResources().getString(R.string.common_string_network_tip),
                getHostContext().getResources().getString(R.string.common_string_refresh), "", 2);
        }
    }

    /**
     * 初始化讲义列表
     */
    private void initItemView() {
        // Without a host context nothing is drawn, not even the failure view.
        if (getHostContext() == null) {
            return;
        }
        if (ll_live_handout_add == null || handoutList == null
            || handoutList.size() <= 0) {
            comFailView(rootView, R.drawable.default_no_content,
                getHostContext().getResources().getString(R.string.common_string_networkproblem),
                getHostContext().getResources().getString(R.string.common_string_network_tip),
                getHostContext().getResources().getString(R.string.common_string_refresh), "", 2);
            return;
        }
        showSucceedView(rootView);
        // Local download records are merged before any row is built, so labels reflect downloads
        // made in earlier sessions.
        reFreshListDownState(handoutList);
        // Old rows are removed first; without this each redraw triggered by a broadcast would
        // append a second copy of the list.
        ll_live_handout_add.removeAllViews();
        for (int i = 0; i < handoutList.size(); i++) {
            final LiveHandoutBean liveHandoutBean = handoutList.get(i);
            // Null entries are skipped, so the row count can be less than handoutList.size().
            if (liveHandoutBean == null) {
                continue;
            }
            View view = View.inflate(activity, R.layout.live_handout_item, null);
            TextView tv_live_handout_child_title = (TextView) view
                .findViewById(R.id.tv_live_handout_child_title);
            LinearLayout al_live_handout_down = (LinearLayout) view
                .findViewById(R.id.al_live_handout_down);
            TextView tv_live_statue = (TextView) view.findViewById(R.id.tv_live_statue);
            tv_live_handout_child_title.setText(liveHandoutBean.getCourseName());
            tv_live_handout_child_title
                .setTextColor(DrawableUtils.getColor(activity, R.color.color_c5c5c5));
            view.findViewById(R.id.view_child)
                .setBackgroundColor(getHostContext().getResources().getColor(R.color.color_666666));
            LinearLayout ll_item_view = (LinearLayout) view.findViewById(R.id.ll_item_view);
            // Only DOWN_TYPE_TWO also makes the whole row open the file. DOWN_TYPE_ONE shows
            // "downloading" and DOWN_TYPE_THREE shows the failure text. Any other value gets the
            // default label.
            if (liveHandoutBean.getDownloadState() == MaterialDatabase.DOWN_TYPE_ONE) {
                tv_live_statue.setText(getHostContext().getString(R.string.d03_downloading));
                tv_live_statue.setTextColor(DrawableUtils.getColor(activity, R.color.C4));
                al_live_handout_down.setBackgroundResource(R.drawable.bg_addtag_activated_pink_01);
            } else if (liveHandoutBean.getDownloadState() == MaterialDatabase.DOWN_TYPE_TWO) {
                tv_live_statue.setText(getHostContext().getString(R.string.d04_string_d));
                al_live_handout_down.setBackgroundResource(R.drawable.bg_addtag_activated_yellow);
                tv_live_statue.setTextColor(DrawableUtils.getColor(activity, R.color.color_995A36));
                ll_item_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goPDFViewActivityClick(liveHandoutBean);
                    }
                });
            } else if (liveHandoutBean.getDownloadState() == MaterialDatabase.DOWN_TYPE_THREE) {
                tv_live_statue.setText(getHostContext().getString(R.string.handout_detail_down_fail));
                al_live_handout_down.setBackgroundResource(R.drawable.bg_addtag_activated_yellow);
                tv_live_statue.setTextColor(DrawableUtils.getColor(activity, R.color.color_995A36));
            } else {
                tv_live_statue.setText(getHostContext().getString(R.string.r05_string_03));
                tv_live_statue.setTextColor(DrawableUtils.getColor(activity, R.color.C4));
                al_live_handout_down.setBackgroundResource(R.drawable.bg_addtag_activated_pink_01);
            }

            al_live_handout_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks within 500 ms of the previous one are ignored, so a double tap does
                    // not queue the same handout twice.
                    if (DateUtils.isFastClick(500L)) {
                        return;
                    }
                    // The state is read when the button is clicked, not when the row is built. A
                    // bean set to DOWN_TYPE_ONE by startDownHandout therefore shows the warning
                    // toast even before the row is redrawn.
                    if (liveHandoutBean.getDownloadState() == MaterialDatabase.DOWN_TYPE_ONE) {
                        ToastUtils.showRightToast(activity, getString(R.string.e03_string_16),
                            R.drawable.icon_warning);
                    } else if (liveHandoutBean.getDownloadState()
                        == MaterialDatabase.DOWN_TYPE_TWO) {
                        goPDFViewActivityClick(liveHandoutBean);
                    } else {
                        startDownHandout(liveHandoutBean);
                    }
                }
            });

            //添加至外部容器
            ll_live_handout_add.addView(view);
        }
    }

    /**
     * 打开预览界面
     */
    private void goPDFViewActivityClick(LiveHandoutBean liveHandoutBean) {
        // Nothing happens unless the bean is DOWN_TYPE_TWO. The file path comes from the local
        // record for this lecture id and userId, not from the bean.
        if (liveHandoutBean != null && liveHandoutBean
            .getDownloadState() == MaterialDatabase.DOWN_TYPE_TWO) {
            LiveHandoutDbDataEntiy liveHandoutDbDataEntiy = MaterialDatabase
                .getInstance(activity).queryByLectureId(liveHandoutBean.getId(),userId);
            if (liveHandoutDbDataEntiy != null && !TextUtils
                .isEmpty(liveHandoutDbDataEntiy.getLoadPath())) {
                if (liveHandoutDbDataEntiy.getLoadPath()
                    .toLowerCase().endsWith(".pdf")) {//判断文件后缀，仅支持pdf文件类型
                    MaterialsDataEntiy mEntity = new MaterialsDataEntiy();
                    mEntity.setId(liveHandoutDbDataEntiy.getId());
                    if (!TextUtils.isEmpty(liveHandoutDbDataEntiy.getLectureId())) {
                        // A non-empty lecture id must be numeric text here, as Integer.parseInt
                        // throws NumberFormatException otherwise.
                        mEntity.setDatumId(
                            Integer.parseInt(
                                liveHandoutDbDataEntiy.getLectureId()));
                    }
                    mEntity.setDownloadState(liveHandoutDbDataEntiy.getDownloadState());
                    mEntity.setLoadPath(liveHandoutDbDataEntiy.getLoadPath());
                    mEntity.setTitle(liveHandoutDbDataEntiy.getTitle());
                    mEntity.setReadPlan(liveHandoutDbDataEntiy.getReadPlan());
                    mEntity.setUserId(liveHandoutDbDataEntiy.getUserId());
                    mEntity.setSourceFromType(4);
                    mEntity.setHandoutDownType(liveHandoutDbDataEntiy.getDownType());
                    PDFViewActivity.start(activity, mEntity);
                } else {
                    ToastUtils.showToastResId(activity, R.string.datum_file_unsupport);//文件不支持
                }
            } else {
                ToastUtils.showToastResId(activity, R.string.datum_file_lost);//文件丢失
            }
        }
    }

    /**
     * 下载讲义
     */
    private void startDownHandout(LiveHandoutBean liveHandoutBean) {
        // The bean gets userId, liveId and DOWN_TYPE_ONE, but no redraw follows. Its label changes
        // only when a finish or error broadcast triggers refreshAdapterList.
        if (liveHandoutBean != null) {
            //将下载的用户id赋值到讲义bean里面
            liveHandoutBean.setUserId(userId);
            liveHandoutBean.setLiveId(liveId);
            //将讲义下载状态改变成正在下载中...
            liveHandoutBean.setDownloadState(MaterialDatabase.DOWN_TYPE_ONE);
        }
        // An open dialog is reused with its download helper. A new dialog gets a new helper, so
        // the helper always closes the dialog that is shown.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(activity, R.string.d03_downloading, true);
            liveHandoutDownload = new LiveHandoutDownload(activity, loadingDialog);
        }
        // Each call queues one more file on the current helper, so several handouts can download
        // under the same open dialog.
        liveHandoutDownload.addDownloadFile(liveHandoutBean);
    }

    /**
     * Nothing is loaded lazily; the list is drawn in onCreateView and fetched again only through
     * reload.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * 刷新界面下载状态
     */
    public void refreshAdapterList(String lectureId, String userId, int status) {
        // The userId argument is only checked for being non-empty and is not compared with the
        // bean. A bean matches when its liveId equals this fragment's liveId and its id equals
        // lectureId.
        if (handoutList == null || handoutList.size() <= 0 || TextUtils.isEmpty(userId)) {
            return;
        }
        for (int i = 0; i < handoutList.size(); i++) {
            LiveHandoutBean bean = handoutList.get(i);
            if (bean == null) {
                continue;
            }
            // A bean whose liveId was never set, by reFreshListDownState or startDownHandout, is
            // skipped. A broadcast for it changes nothing.
            if (!TextUtils.isEmpty(bean.getLiveId()) && bean.getLiveId().equals(liveId)) {
                if (!TextUtils.isEmpty(bean.getId()) && bean.getId().equals(lectureId)) {
                    // Only the first match is updated, then the whole list is redrawn.
                    // initItemView merges the stored records again, so a record's state for this
                    // lecture replaces the broadcast status.
                    bean.setDownloadState(status);
                    initItemView();
                    break;
                }
            }
        }
    }

    /**
     * 将讲义列表的下载状态更新
     */
    private void reFreshListDownState(List<LiveHandoutBean> liveHandoutBeans) {
        // Records are loaded for userId only, then matched to beans by lecture id.
        List<LiveHandoutDbDataEntiy> db_data = LiveHandoutDownManager.getInstance(activity)
            .getDownData(userId);
        // With no stored records the beans keep their current states, and liveId is not set on
        // them.
        if (db_data != null && db_data.size() > 0) {
            for (int i = 0; i < liveHandoutBeans.size(); i++) {
                LiveHandoutBean liveHandoutBean = liveHandoutBeans.get(i);
                if (liveHandoutBean == null) {
                    continue;
                }
                for (int j = 0; j < db_data.size(); j++) {
                    LiveHandoutDbDataEntiy record = db_data.get(j);
                    if (record == null) {
                        continue;
                    }
                    String lectureId = record.getLectureId();
                    // Inside the inner loop every bean gets this fragment's liveId, whether or not
                    // it matches a record, so later broadcasts can find it.
                    liveHandoutBean.setLiveId(liveId);
                    // If several records share a lecture id, the last one in db_data sets the
                    // bean's state. For example, records FAIL then DONE for lecture "7" leave bean
                    // "7" in the DONE state.
                    if (!TextUtils.isEmpty(lectureId) && lectureId
                        .equals(liveHandoutBean.getId())) {
                        liveHandoutBean.setUserId(userId);
                        liveHandoutBean.setDownloadState(record.getDownloadState());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消当前上下文的请求task
        OkGo.getInstance().cancelTag(tag);
        if (getHostContext() != null) {
            // Unregistering is skipped when the host context is gone, matching the registration in
            // onCreateView, which is skipped in the same case.
            getHostContext().unregisterReceiver(myReceiver);
        }
    }

    @Override
    public void reload(int type) {
        super.reload(type);
        // 重新请求讲义列表数据
        getLiveHandoutList();
    }

    /**************************************** 讲义网络请求 ***********************************************/

    /**
     * 获取直播讲义列表
     */
    private void getLiveHandoutList() {
        ClientTxLive clientTxLive = new ClientTxLive();
        clientTxLive.getLiveHandoutList(tag, activity, 1, liveId, new HttpCallback() {

            @Override public void onStart(int type) {
                // The loading view is shown only when type is 1.
                if(type == 1){
                    showUploadView(rootView);
                }
            }

            @Override public void operationWin(int type, Message message) {
                JSONArray handoutArray = null;
                // Beans are parsed only when arg2 equals the success code. Otherwise the list is
                // unchanged and the check below still redraws any rows it already holds.
                if (message.arg2 == ApiResponseCode.JAVARESPONSESUCCESS.TYPEVALUE) {
                    JSONObject jsonObject = (JSONObject) message.obj;
                    handoutArray = jsonObject.optJSONArray("data");
                    if(handoutArray != null && handoutArray.length() > 0){
                        if (handoutList == null) {
                            handoutList = new ArrayList<>();
                        }
                        // Each entry of "data" is serialized back to a JSON string and parsed by
                        // LiveHandoutBean; the beans are appended in array order.
                        for (int i = 0; i < handoutArray.length(); i++) {
                            String cardDetail = handoutArray.optJSONObject(i).toString();
                            LiveHandoutBean liveHandoutBean = LiveHandoutBean
                                .getLiveHandoutBean(cardDetail);
                            handoutList.add(liveHandoutBean);
                        }
                    }
                }
                // The fail view appears only when there are still no handouts after this response.
                // An empty "data" array with rows already loaded redraws those rows.
                if (handoutList != null && handoutList.size() > 0) {
                    initItemView();
                } else {
                    comFailView(rootView, R.drawable.default_no_content,
                        getHostContext().getResources().getString(R.string.common_string_networkproblem),
                        getHostContext().getResources().getString(R.string.common_string_network_tip),
                        getHostContext().getResources().getString(R.string.common_string_refresh), "", 2);
                }
            }

            @Override public void serviceExceptionError(int what, Message message) {
                if (getHostContext() == null) {
                    return;
                }
                // A what value of 1 shows the no-internet failure view and 2 shows message.obj as
                // a toast, so message.obj must be a String then. Other values are ignored.
                if (what == 1) {
                    comFailView(rootView, R.drawable.default_no_internet,
                        getHostContext().getResources().getString(R.string.common_string_networkproblem),
                        getHostContext().getResources().getString(R.string.common_string_network_tip),
                        getHostContext().getString(R.string.common_string_refresh), "", 2);
                } else if (what == 2) {
                    ToastUtils.showRightToast(getHostContext(), (String) message.obj,
                        R.drawable.icon_warning);
                }
            }

            @Override public void onFinish(int type) {

            }
        });
    }

}
