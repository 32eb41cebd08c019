/*
 * initTRTCCloud must come first. It enters the room, and the listener then creates the board, so
 * the board, getBoardview and syncTEduBoardData have nothing until entry succeeds. stopLiveVideo
 * and startLiveVideo only mute and unmute remote video while the room stays joined. ondestory
 * clears both objects, after which every method except the getters does nothing, and those return
 * null.
 */
package com.tencent.live.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.live.entitys.TXLiveTokenBean;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;

/**
 * Watches a live through TRTC: enters the room of the live (its id) with the token's app id, user
 * and signature, shows the video of whoever sends it (the teacher) in the video view, and once in
 * the room creates the whiteboard of the same class, which the chat's board data keeps in sync.
 */
public class TrtcPlayUtil {
    private final Activity activity;
    private final TXCloudVideoView videoView;
    private final TXLiveTokenBean txLiveTokenBean;
    private final String liveId;
    private final TrtcPlayCallBack callBack;
    /**
     * Set by initTRTCCloud and cleared by ondestory.
     */
    private TRTCCloud mTRTCCloud;
    /**
     * Created only in onEnterRoom, so it stays null before entry and after ondestory.
     */
    private TEduBoardController mBoard;

    public interface TrtcPlayCallBack {
        void onTEBInit();

        void onTEBError();

        void onError(int errCode, String errMsg, Bundle extraInfo);

        void onUserVideoAvailable(String userId, boolean available);
    }

    public TrtcPlayUtil(Activity activity, TXCloudVideoView videoView, TXLiveTokenBean txLiveTokenBean, String liveId, TrtcPlayCallBack callBack) {
        this.activity = activity;
        this.videoView = videoView;
        this.txLiveTokenBean = txLiveTokenBean;
        this.liveId = liveId;
        this.callBack = callBack;
    }

    public void initTRTCCloud() {
        // The listener uses this local rather than the field, so its calls still reach the same
        // instance if the field is cleared.
        final TRTCCloud cloud = new TRTCCloud();
        mTRTCCloud = cloud;
        cloud.setListener(new TRTCCloud.Listener() {
            @Override
            public void onEnterRoom() {
                // The board uses the same app id, user, signature and live id as the room, and is
                // built only once entry succeeds.
                initBoard();
            }

            @Override
            public void onError(int code, String msg, Bundle extra) {
                callBack.onError(code, msg, extra);
            }

            @Override
            public void onUserVideoAvailable(String userId, boolean available) {
                if (available) {
                    // Each user whose video becomes available is rendered into the one videoView.
                    // The callback hears of it only after the view is bound or released.
                    cloud.startRemoteView(userId, videoView);
                } else {
                    cloud.stopRemoteView(userId);
                }
                callBack.onUserVideoAvailable(userId, available);
            }
        });
        // Requires the token to carry data; getData is used unchecked here and in initBoard.
        TXLiveTokenBean.Data data = txLiveTokenBean.getData();
        cloud.enterRoom(data.getSdkAppId(), data.getUserId(), data.getUserSig(), liveId);
    }

    private void initBoard() {
        mBoard = new TEduBoardController(activity);
        mBoard.setListener(new TEduBoardController.Listener() {
            @Override
            public void onInit() {
                callBack.onTEBInit();
            }

            @Override
            public void onError(int code, String msg) {
                callBack.onTEBError();
            }
        });
        TXLiveTokenBean.Data data = txLiveTokenBean.getData();
        mBoard.init(data.getSdkAppId(), data.getUserId(), data.getUserSig(), liveId);
    }

    public TEduBoardController getmBoard() {
        return mBoard;
    }

    public TRTCCloud getmTRTCCloud() {
        return mTRTCCloud;
    }

    /** The whiteboard's view, null until the room is entered. */
    public View getBoardview() {
        return mBoard == null ? null : mBoard.getBoardRenderView();
    }

    public void syncTEduBoardData(byte[] data) {
        // Sync data that arrives before the board exists, or after ondestory, is dropped rather
        // than buffered.
        if (mBoard != null) {
            mBoard.addSyncData(data);
        }
    }

    public void stopLiveVideo() {
        if (mTRTCCloud != null) {
            // Muting keeps the room joined, so startLiveVideo resumes without entering again.
            mTRTCCloud.muteAllRemoteVideo(true);
        }
    }

    public void startLiveVideo() {
        if (mTRTCCloud != null) {
            mTRTCCloud.muteAllRemoteVideo(false);
        }
    }

    /** Leaves the room and closes the board; nothing answers after. */
    public void ondestory() {
        if (mTRTCCloud != null) {
            // Cleared before exitRoom, so leaving triggers none of the callbacks above and cannot
            // create a board again.
            mTRTCCloud.setListener(null);
            mTRTCCloud.exitRoom();
            // Nulling both objects makes a second ondestory call, and later stop and start calls,
            // do nothing.
            mTRTCCloud = null;
        }
        if (mBoard != null) {
            mBoard.uninit();
            mBoard = null;
        }
    }
}
