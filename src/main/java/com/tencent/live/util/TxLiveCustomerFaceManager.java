package com.tencent.live.util;

import com.example.tencent_live_package.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat's faces: each key ("[微笑]") is sent as text and shown as its image.
 */
public class TxLiveCustomerFaceManager {
    private static final TxLiveCustomerFaceManager INSTANCE = new TxLiveCustomerFaceManager();
    private final Map<String, Integer> faceMap = new LinkedHashMap<>();

    private TxLiveCustomerFaceManager() {
        faceMap.put("[微笑]", R.drawable.txlive_face_smile);
        faceMap.put("[大笑]", R.drawable.txlive_face_laugh);
        faceMap.put("[流泪]", R.drawable.txlive_face_cry);
        faceMap.put("[点赞]", R.drawable.txlive_face_like);
        faceMap.put("[爱心]", R.drawable.txlive_face_heart);
    }

    public static TxLiveCustomerFaceManager getInstance() {
        return INSTANCE;
    }

    /** The keys in the order the panel shows them, with their drawable ids. */
    public Map<String, Integer> getFaceMap() {
        return Collections.unmodifiableMap(faceMap);
    }

    /** The drawable id of a face key, 0 if it is not a face. */
    public int getFaceId(String key) {
        Integer id = faceMap.get(key);
        return id == null ? 0 : id;
    }
}
