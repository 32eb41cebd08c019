/*
 * Binds one live-chat list row from a message entity. Text rows show content in which bracketed
 * face codes become images; image rows show a cached or freshly downloaded thumbnail and open the
 * original image on tap. setChatMessageData drives the whole bind, calling getEmotionContent for
 * text and the IM SDK download callbacks for images. The holder, activity and nick callback are
 * fixed at construction, while loadingDialog is shared by every tap on the row for as long as this
 * object lives. Both the sender's role and the shown text are parsed from the entity's extra
 * string.
 */
package com.tencent.live.holder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.examda.library.glide.ImageGlideModule;
import com.example.tencent_live_package.R;
import com.solnevik.activity.E04_CoolViewActivity;
import com.solnevik.union.utils.DrawableUtils;
import com.example.polyv_package.utils.ToastUtils;
import com.solnevik.view.dialog.LoadingDialog;
import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.live.adapter.CommonViewHolder;
import com.tencent.live.bean.TxLiveMessageEntity;
import com.tencent.live.util.TxLiveCustomerFaceManager;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 课程聊天列表的ViewHolder
 * 可以在这里处理每一种消息的情况，样式等
 */

public class TxLiveChatMessageHolder {
    private Activity activity;//上下文
    private CommonViewHolder holder;
    /**
     * Shared by all original-image downloads started from this row; each progress callback closes
     * the previous dialog before opening a new one.
     */
    private LoadingDialog loadingDialog;
    /**
     * May be null; the avatar click checks it before calling.
     */
    private EditNickCallBack editNickCallBack;
    public TxLiveChatMessageHolder(Activity activity, CommonViewHolder holder, EditNickCallBack editNickCallBack) {
        this.activity = activity;
        this.holder = holder;
        this.editNickCallBack=editNickCallBack;
    }
    //内容设置表情
    private SpannableString getEmotionContent(final Context context, final String str) {
        // Matches a bracket pair around one or more CJK or word characters, so "hi[smile]" matches
        // "[smile]" from 2 to 9. A code that the face manager maps to a positive resource id
        // becomes that image scaled to a dp35 square, and unknown codes stay as plain text.
        final SpannableString spannableString = new SpannableString(str);
        final Resources res = context.getResources();
        final Pattern patternSpecialChar = Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]");
        final Matcher matcher = patternSpecialChar.matcher(spannableString);
        while (matcher.find()) {
            final String key = matcher.group();
            final int strStartIndex = matcher.start();
            final int iconId = TxLiveCustomerFaceManager.getInstance().getFaceId(key);
            if (iconId > 0) {
                // Size and bitmap are worked out again for every match, so a message with three
                // faces decodes three bitmaps.
                final int size = context.getResources().getDimensionPixelSize(R.dimen.dp35);
                final Bitmap bitmap = BitmapFactory.decodeResource(res, iconId);
                final Bitmap bitmapScale = Bitmap.createScaledBitmap(bitmap, size, size, true);
                final ImageSpan imageSpan = new ImageSpan(context, bitmapScale);
                final int endIndex = strStartIndex + key.length();
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image
                // span.
                spannableString.setSpan(imageSpan,strStartIndex,endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Binds one chat row. It returns without touching any view when the holder or item is null, or
     * when the activity is finishing. A text element shows the text view; any other type shows the
     * image layout instead.
     */
    public void setChatMessageData(TxLiveMessageEntity item) {
        if (holder == null) return;
        if (item == null) return;
        if (activity == null || activity.isFinishing()) return;
        // Both views get their visibility set on every bind because rows are reused; otherwise a
        // recycled image row would keep its image layout visible.
        LinearLayout messageImgLayout=holder.getView(R.id.messageImgLayout);
        TextView contentView = holder.getView(R.id.tvcontent);
        // The row's current message: a thumbnail that arrives after the row was reused is not shown.
        messageImgLayout.setTag(R.id.messageImgLayout, item);
        if (item.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            contentView.setVisibility(View.VISIBLE);
            messageImgLayout.setVisibility(View.GONE);
        } else {//图片
            contentView.setVisibility(View.GONE);
            messageImgLayout.setVisibility(View.VISIBLE);
            ImageView messageImg = holder.getView(R.id.messageImg);
            List<V2TIMImageElem.V2TIMImage> imageList = item.getImageList();
            // Only the first thumbnail is shown, and the loop breaks after it. Its width and
            // height become the view size in pixels.
            if (imageList!=null&&imageList.size()>0) {
                for (V2TIMImageElem.V2TIMImage v2TIMImage :imageList){
                    int imgType = v2TIMImage.getType();
                    // Original and other image types are skipped here; the tap handler reads the
                    // original.
                    if(imgType!=V2TIMImageElem.V2TIM_IMAGE_TYPE_THUMB)continue;
                    final String uuid = v2TIMImage.getUUID();
                    final int width = v2TIMImage.getWidth();
                    final int height = v2TIMImage.getHeight();
                    LinearLayout.LayoutParams imgParams=new LinearLayout.LayoutParams(width,height);
                    messageImg.setLayoutParams(imgParams);
                    // getExternalFilesDir returns null when external storage is unavailable; the
                    // view is then sized but no image is loaded.
                    File file = activity.getExternalFilesDir("txliveimg");
                    if (file!=null){
                        // The cache name is the sender id followed by the image UUID, so a row
                        // bound again later reads the file from disk instead of downloading it
                        // again.
                        String path = file.getAbsolutePath() + File.separator +
                                "thumb_" + item.getUserId() + uuid;
                        File file_thumb=new File(path);
                        if (!file_thumb.exists()){//如果不存在
                            // The download writes straight to path, and onSuccess loads from that
                            // file; progress and errors are ignored, so a failed download leaves
                            // the thumbnail unset by this bind.
                            v2TIMImage.downloadImage(path, new V2TIMDownloadCallback() {
                                @Override
                                public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {

                                }

                                @Override
                                public void onSuccess() {
                                    // This is a reference comparison, so a rebind with a different
                                    // entity object, even for the same message, also drops the
                                    // late thumbnail.
                                    if (messageImgLayout.getTag(R.id.messageImgLayout) == item) {
                                        ImageGlideModule.showImageBitmap(path,messageImg);
                                    }
                                }

                                @Override
                                public void onError(int code, String desc) {

                                }
                            });
                        }else {
                            ImageGlideModule.showImageBitmap(path,messageImg);
                        }

                    }

                    break;
                }
                // A tap opens the first original image in the viewer. It downloads the image to an
                // "origin_" path first when no cached copy exists.
                messageImgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the list holds no original-type entry, the tap does nothing.
                        for (V2TIMImageElem.V2TIMImage v2TIMImage :imageList) {
                            int imgType = v2TIMImage.getType();
                            if (imgType != V2TIMImageElem.V2TIM_IMAGE_TYPE_ORIGIN) continue;
                            String uuid = v2TIMImage.getUUID();
                            File file = activity.getExternalFilesDir("txliveimg");
                            if (file!=null) {
                                // The origin_ prefix keeps the original and the thumbnail of one
                                // UUID in separate cache files.
                                String path = file.getAbsolutePath() + File.separator +
                                        "origin_" + item.getUserId() + uuid;
                                File file_origin=new File(path);
                                if (!file_origin.exists()){//如果不存在
                                    v2TIMImage.downloadImage(path, new V2TIMDownloadCallback() {
                                        @Override
                                        public void onProgress(V2TIMElem.V2ProgressInfo progressInfo) {
                                            // Called repeatedly during a download; each call swaps
                                            // in a fresh dialog so the field holds the latest one
                                            // for onSuccess and onError to close.
                                            if (loadingDialog!=null){
                                                loadingDialog.close();
                                            }
                                            loadingDialog=new LoadingDialog(activity,R.string.load2,true);
                                        }
                                        @Override
                                        public void onSuccess() {
                                            if(loadingDialog!=null) {
                                                loadingDialog.close();
                                            }
                                            // The fresh-download and cached branches open the
                                            // viewer with the same arguments, pointing it at the
                                            // local file path.
                                            E04_CoolViewActivity.start(activity,
                                                    activity.getResources().getString(R.string.e04_string_06),
                                                    0,path);
                                        }

                                        @Override
                                        public void onError(int code, String desc) {
                                            if(loadingDialog!=null)loadingDialog.close();
                                            // The numeric error code is shown as the toast's
                                            // detail text.
                                            ToastUtils.showRightToastWithDetail(activity,activity.getResources().getString(R.string.failview_str2), R.drawable.icon_warning, "" + code);
                                        }
                                    });
                                }else {
                                    E04_CoolViewActivity.start(activity,
                                            activity.getResources().getString(R.string.e04_string_06),
                                            0,path);
                                }
                            }
                            break;
                        }
                    }
                });
            }
        }
        // The avatar is loaded on every bind, whatever the message type.
        ImageView headView = holder.getView(R.id.ivuserhead);
        ImageGlideModule.showImageBitmap(item.getFaceUrl(),headView,9470085,
                R.drawable.imformation_moren_advertisement);
        TextView identityView = holder.getView(R.id.tvuseridentity);
        Drawable drawable = null;
        String extra=item.getExtra();
        String identity="";
        String content="";
        // The text shown comes only from extra. For example, "setOwnerUserMsg:hello" gives index
        // 12, identity "setOwnerUserMsg:" and content "hello". An extra without either marker
        // leaves both empty, so a text row shows blank.
        if (!TextUtils.isEmpty(extra)){
            if (extra.contains("setOwnerUserMsg:")||extra.contains("setUnionMemberMsg:")){
                // indexOf returns the first "Msg:", and index>0 rules out both a missing marker
                // (-1) and one at the very start.
                int index=extra.indexOf("Msg:");
                if (index>0){
                    identity=extra.substring(0,index+"Msg:".length());
                    content=extra.substring(index+"Msg:".length());
                }
            }
        }
        String identityText="";
        String nameSuffix="";
        // Own messages get the self suffix and an avatar click that calls the edit-nick callback;
        // other rows get no click. They never get the teacher badge, even when marked as owner.
        headView.setOnClickListener(null);
        if (item.isSelf()){
            nameSuffix=activity.getString(R.string.txlive_identity_myself);
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editNickCallBack!=null){
                        editNickCallBack.editCallBack();
                    }
                }
            });
        }else if (!TextUtils.isEmpty(identity)&&identity.contains("setOwnerUserMsg:")) {
            // Only the teacher case sets drawable, and the badge shows only when drawable is
            // non-null, so union-member rows get no badge.
            drawable= DrawableUtils.getDrawable(activity,R.drawable.radius_c4strokesolid_10corners);
            identityText=activity.getString(R.string.txlive_identity_teacher);
        }
        // Every path sets the text, even to "", so a reused row never keeps an earlier message's
        // text.
        if (item.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT){
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(getEmotionContent(activity, content));
            }else contentView.setText("");
        }else contentView.setText("");
        if (drawable!=null){
            identityView.setVisibility(View.VISIBLE);
            identityView.setBackground(drawable);
            identityView.setText(identityText);
        }else identityView.setVisibility(View.GONE);
        // An empty or null nickname falls back to the default name, and the self suffix is
        // appended in either case.
        String nickName=TextUtils.isEmpty(item.getNickName())?"学员":
                item.getNickName();
        holder.setText(R.id.tvusername,nickName+nameSuffix);
    }

    /**
     * Invoked with no arguments, only from the avatar click on the user's own rows.
     */
    public interface EditNickCallBack{
        void editCallBack();
    }
}
