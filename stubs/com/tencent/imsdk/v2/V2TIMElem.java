// Stand-in for Tencent's IM SDK (a chat service that can't be had), see ImServer: a message's content.
package com.tencent.imsdk.v2;

public class V2TIMElem {
    /** How far a download has come (the stand-in copies a file at once: one report of all of it). */
    public static class V2ProgressInfo {
    }
}
