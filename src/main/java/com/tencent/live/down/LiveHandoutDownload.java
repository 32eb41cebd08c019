/*
 * Downloads a handout PDF for a LiveHandoutBean on a background executor and records it once
 * finished. addDownloadFile queues downloadFile, which checks the URL, builds a download record
 * and passes it to startDownData; that method picks a folder under the app's external files
 * directory, names the file and starts an OkGo GET that writes into it. The outcome is reported by
 * broadcast: an error action on failure, or a finish action followed by inserting the completed
 * record into MaterialDatabase. The supplied LoadingDialog is dismissed only on the two early
 * exits, a bad URL or no usable folder.
 */
package com.tencent.live.down;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.example.tencent_live_package.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.solnevik.db.MaterialDatabase;
import com.example.polyv_package.utils.ToastUtils;
import com.solnevik.view.dialog.LoadingDialog;
import com.tencent.live.entitys.LiveHandoutBean;
import com.tencent.live.entitys.LiveHandoutDbDataEntiy;

import java.io.File;

import callback.FileDownloadCallback;
import executor.BackgroundTaskExecutor;

/**
 * 下载讲义文件
 */
public class LiveHandoutDownload {
    private Context mContext;
    private LoadingDialog loadingDialog;


    public LiveHandoutDownload(Context context, LoadingDialog loadingDialog) {
        this.mContext = context;
        this.loadingDialog = loadingDialog;
    }

    /**
     * 添加下载文件
     *
     * @param liveHandoutBean
     */
    public void addDownloadFile(LiveHandoutBean liveHandoutBean) {
        BackgroundTaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                downloadFile(liveHandoutBean);
            }
        });
    }

    /**
     * 检测SD卡状态
     *
     * @return SD卡是否已挂载
     */
    public boolean checkSDState() {
        // Returns true only when the external storage state equals MEDIA_MOUNTED; read-only and
        // absent states both give false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 校验下载地址并开始下载
     *
     * @param liveHandoutBean
     */
    private void downloadFile(LiveHandoutBean liveHandoutBean) {
        // The URL must be non-empty and start with "http", which also admits "https" URLs;
        // anything else ends the request without a record or broadcast.
        if (!TextUtils.isEmpty(liveHandoutBean.getLmDownloadUrl()) && liveHandoutBean.getLmDownloadUrl().startsWith("http")) {
            //构建下载记录
            LiveHandoutDbDataEntiy liveHandoutDbDataEntiy = new LiveHandoutDbDataEntiy();
            liveHandoutDbDataEntiy.setDownType(1);
            liveHandoutDbDataEntiy.setTitle(liveHandoutBean.getCourseName());
            liveHandoutDbDataEntiy.setCreateTime(String.valueOf(System.currentTimeMillis()));
            liveHandoutDbDataEntiy.setLectureId(liveHandoutBean.getId());
            // The load path stays empty and the state stays DOWN_TYPE_ONE until the success
            // callback fills them in.
            liveHandoutDbDataEntiy.setLoadPath("");
            liveHandoutDbDataEntiy.setReadPlan(0);
            liveHandoutDbDataEntiy.setUserId(liveHandoutBean.getUserId());
            liveHandoutDbDataEntiy.setLiveId(liveHandoutBean.getLiveId());
            liveHandoutDbDataEntiy.setDownloadState(MaterialDatabase.DOWN_TYPE_ONE);
            liveHandoutDbDataEntiy.setServerPath(liveHandoutBean.getLmDownloadUrl());
            startDownData(liveHandoutDbDataEntiy);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * 开始下载
     *
     * @param liveHandoutDbDataEntiy
     */
    private void startDownData(final LiveHandoutDbDataEntiy liveHandoutDbDataEntiy) {
        //文件名称
        final String fileName = File.separator + System.currentTimeMillis() + "_" + liveHandoutDbDataEntiy.getUserId() + "_"
                + liveHandoutDbDataEntiy.getLectureId() + ".pdf";

        // The file name above starts with File.separator and joins creation time, user id and
        // lecture id, e.g. "/<millis>_u1_L9.pdf"; path stays empty when storage is unmounted, the
        // context is null or getExternalFilesDir gives null, which leads to the error branch
        // below.
        String path = "";
        if (checkSDState() && mContext != null) {
            File file = mContext.getExternalFilesDir("liveHandoutDown");
            if (file != null) {
                path = file.getAbsolutePath();
            }
        }
        if (!TextUtils.isEmpty(path)) {
            File downFile = new File(path);
            if (!downFile.exists()) {
                downFile.mkdirs();
            }
            // FileDownloadCallback receives the folder and the separator-prefixed name; the GET
            // runs asynchronously, so this method returns before the download ends.
            OkGo.<File>get(liveHandoutDbDataEntiy.getServerPath()).execute(new FileDownloadCallback(path, fileName) {
                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    //发送广播通知下载失败
                    Intent intent = new Intent();
                    // The error broadcast carries userId, lectureId and title so a receiver can
                    // name the failed handout; no database row is written on failure.
                    intent.setAction("com.examda.down.handout.error");
                    intent.putExtra("userId", liveHandoutDbDataEntiy.getUserId());
                    intent.putExtra("lectureId", liveHandoutDbDataEntiy.getLectureId());
                    intent.putExtra("title", liveHandoutDbDataEntiy.getTitle());
                    if (mContext != null) {
                        mContext.sendBroadcast(intent);
                    }
                }

                @Override
                public void onSuccess(Response<File> response) {
                    // Treated as success only when a response body File exists; otherwise nothing
                    // is broadcast or stored.
                    if (response != null && response.body() != null) {
                        //发送广播通知下载完成
                        Intent intent = new Intent();
                        intent.setAction("com.examda.down.handout.finish");
                        intent.putExtra("userId", liveHandoutDbDataEntiy.getUserId());
                        intent.putExtra("lectureId", liveHandoutDbDataEntiy.getLectureId());
                        if (mContext != null) {
                            mContext.sendBroadcast(intent);
                        }

                        //保存数据到数据库
                        liveHandoutDbDataEntiy.setLoadPath(response.body().getPath());
                        liveHandoutDbDataEntiy.setDownloadState(MaterialDatabase.DOWN_TYPE_TWO);
                        if (mContext != null) {
                            MaterialDatabase.getInstance(mContext).insert(liveHandoutDbDataEntiy);
                        }
                    }
                }
            });
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // This runs on the executor thread, which has no Looper, so the toast is shown from the
            // main thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    ToastUtils.showRightToast(mContext, mContext.getResources().getString(R.string.sd_error), R.drawable.icon_warning));
        }

    }


}
