package com.tencent.live.bean;

import com.tencent.imsdk.v2.V2TIMImageElem;

import java.util.List;

/**
 * A row of the chat list: the message, the kind of row (a V2TIMMessage element type: text or
 * image) and, for an image, its sizes.
 */
public class TxLiveMessageEntity extends TxLiveMessageBean {
    private int elemType;
    private List<V2TIMImageElem.V2TIMImage> imageList;

    public int getElemType() {
        return elemType;
    }

    public void setElemType(int elemType) {
        this.elemType = elemType;
    }

    public List<V2TIMImageElem.V2TIMImage> getImageList() {
        return imageList;
    }

    public void setImageList(List<V2TIMImageElem.V2TIMImage> imageList) {
        this.imageList = imageList;
    }
}
