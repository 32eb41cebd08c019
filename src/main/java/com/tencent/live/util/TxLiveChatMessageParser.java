package com.tencent.live.util;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.live.bean.TxLiveMessageBean;

/**
 * Reads an IM text message into the chat's message bean, its text as the bean's extra.
 */
public class TxLiveChatMessageParser {
    /** Null for no message or one that isn't text. */
    public static TxLiveMessageBean parseMessage(V2TIMMessage message) {
        if (message == null || message.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            return null;
        }
        V2TIMTextElem textElem = message.getTextElem();
        if (textElem == null) {
            return null;
        }
        TxLiveMessageBean bean = new TxLiveMessageBean();
        bean.setId(message.getMsgID());
        bean.setGroupId(message.getGroupID());
        bean.setUserId(message.getUserID());
        bean.setNickName(message.getNickName());
        bean.setFaceUrl(message.getFaceUrl());
        bean.setSelf(message.isSelf());
        bean.setExtra(textElem.getText());
        return bean;
    }
}
