/*
 * Keeps one shared, in-memory list of handout download records, loaded from MaterialDatabase per
 * user and then updated in place. getDownData replaces the list with the database rows for a user
 * id, and upDownData merges a single record into whatever list is currently held, replacing the
 * entry with the same lecture id or appending otherwise. upDownData only changes memory; nothing
 * it does writes back to the database.
 */
package com.tencent.live.down;

import android.content.Context;
import android.text.TextUtils;

import com.solnevik.db.MaterialDatabase;
import com.tencent.live.entitys.LiveHandoutDbDataEntiy;

import java.util.ArrayList;
import java.util.List;

public class LiveHandoutDownManager {
    private static LiveHandoutDownManager mInstance;
    private Context context;
    private List<LiveHandoutDbDataEntiy> localDownData;   //本地存储的数据

    public LiveHandoutDownManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation; the context passed on the first call is the one kept, and the
     * contexts of later calls are ignored.
     */
    public static LiveHandoutDownManager getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (LiveHandoutDownManager.class) {
                if (mInstance == null) {
                    mInstance = new LiveHandoutDownManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取本地数据库的下载数据
     *
     * @param userId
     * @return 本地下载数据
     */
    public List<LiveHandoutDbDataEntiy> getDownData(String userId) {
        // The returned list is the same object held in localDownData, so later upDownData changes
        // are visible to the caller.
        localDownData = MaterialDatabase.getInstance(context).queryByUserId(userId);
        return localDownData;
    }

    /**
     * 更新下载数据
     *
     * @param liveHandoutDbDataEntiy
     */
    public void upDownData(LiveHandoutDbDataEntiy liveHandoutDbDataEntiy) {
        if (liveHandoutDbDataEntiy != null) {
            if (localDownData != null) {
                if (localDownData.size() > 0) {
                    boolean isUp = false;
                    for (int i = 0; i < localDownData.size(); i++) {
                        LiveHandoutDbDataEntiy entiy = localDownData.get(i);
                        if (entiy != null) {
                            //讲义id相同
                            String lectureId = liveHandoutDbDataEntiy.getLectureId();
                            // Records are matched by lecture id. A record with an empty id never
                            // matches, so it is always added. A match replaces the stored entry.
                            if (!TextUtils.isEmpty(lectureId) && lectureId.equals(entiy.getLectureId())) {
                                localDownData.set(i, liveHandoutDbDataEntiy);
                                isUp = true;
                                break;
                            }
                        }
                    }
                    if (!isUp) {
                        localDownData.add(liveHandoutDbDataEntiy);
                    }
                } else {
                    localDownData.add(liveHandoutDbDataEntiy);
                }
            } else {
                // If getDownData was never called, or gave null, a new list is started holding
                // just this record.
                localDownData = new ArrayList<>();
                localDownData.add(liveHandoutDbDataEntiy);
            }
        }

    }
}
