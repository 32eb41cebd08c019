/*
 * Shows the custom face codes held by TxLiveCustomerFaceManager as a grid of image cells, each
 * sized so five fit across the screen. The constructor copies the manager's face-map keys into a
 * list once, so the item order and count stay fixed for the adapter's lifetime and follow the key
 * set's iteration order. Each bound holder remembers its key, loads that key's drawable, squares
 * the image and shows the key without its brackets as a label. A tap looks the remembered key up
 * in the list and hands that list entry to the listener set through setOnViewActionListener.
 */
package com.tencent.live.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.examda.library.methods.util.ScreenUtils;
import com.example.tencent_live_package.R;
import com.solnevik.union.utils.DrawableUtils;
import com.tencent.live.util.TxLiveCustomerFaceManager;

import java.util.ArrayList;
import java.util.List;

public class TxLiveCustomerFaceAdapter extends RecyclerView.Adapter<TxLiveCustomerFaceAdapter.EmojiItemViewHolder> {
    private List<String> emoLists;
    private Context context;

    public TxLiveCustomerFaceAdapter(Context context) {
        this.context = context;
        emoLists = new ArrayList<>(TxLiveCustomerFaceManager.getInstance().getFaceMap().keySet());
    }

    @Override
    public int getItemCount() {
        return emoLists != null ? emoLists.size() : 0;
    }

    @NonNull
    @Override
    public EmojiItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new EmojiItemViewHolder(LayoutInflater.from(context).inflate(R.layout.txlive_chatroom_emoji_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EmojiItemViewHolder emojiItemViewHolder, int position) {
        emojiItemViewHolder.processData(emoLists.get(position));
    }

    public interface OnViewActionListener {
        void onEmojiViewClick(String emoCode);

    }

    /**
     * Null until set; taps are dropped while it is null.
     */
    private OnViewActionListener onViewActionListener;

    public void setOnViewActionListener(OnViewActionListener onViewActionListener) {
        this.onViewActionListener = onViewActionListener;
    }

    class EmojiItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView emoji_iv;
        private TextView txliveemojidesc;
        private String faceKey;

        public EmojiItemViewHolder(@NonNull View itemView) {
            super(itemView);
            emoji_iv = itemView.findViewById(R.id.emoji_iv);
            itemView.setOnClickListener(v -> {
                if (onViewActionListener != null) {
                    // The key is found by searching the list for this holder's faceKey rather than
                    // by adapter position.
                    onViewActionListener.onEmojiViewClick(emoLists.get(getVHPosition()));
                }
            });
            txliveemojidesc = itemView.findViewById(R.id.txliveemojidesc);

        }

        /**
         * 获取索引
         *
         * @return 当前表情在列表中的索引，未找到时为 0
         */
        private int getVHPosition() {
            int position = 0;
            //通过对比表情 key 来获取索引
            for (int i = 0; i < emoLists.size(); i++) {
                if (emoLists.get(i).equals(faceKey)) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        private void processData(String key) {
            faceKey = key;
            //表情图片
            int faceRes = TxLiveCustomerFaceManager.getInstance().getFaceId(key);
            Drawable drawable = DrawableUtils.getDrawable(context, faceRes);
            emoji_iv.setImageDrawable(drawable);

            //让表情图片的大小正方形
            ScreenUtils screenUtils = new ScreenUtils();
            int screeWidth = screenUtils.getScreenWidth(context);
            //左右margin 大小为 W4
            int recyclerViewWidth = screeWidth - context.getResources().getDimensionPixelOffset(R.dimen.W4) * 2;
            //每一行五个 item ，就是四个间隔，只算间隔大小和即可
            int totalMargin = context.getResources().getDimensionPixelOffset(R.dimen.W6) * 4;
            // Worked example: with a 1080 px screen, W4 of 16 px and W6 of 20 px, the width is
            // 1080 - 32 = 1048, minus 80 for the gaps is 968, and 968 / 5 = 193 after integer
            // division.
            int itemWidth = (recyclerViewWidth - totalMargin) / 5;
            //每一部分的内边距大小
            int itemPadding = context.getResources().getDimensionPixelOffset(R.dimen.W4) * 2;
            // With the same numbers the image is 193 - 32 = 161 px on each side; the size is
            // recomputed on every bind.
            int imgWH = itemWidth - itemPadding;
            // The cast assumes the image's parent in the item layout is a LinearLayout; any other
            // parent type throws ClassCastException here.
            LinearLayout.LayoutParams lp_item = (LinearLayout.LayoutParams) emoji_iv.getLayoutParams();
            lp_item.width = imgWH;
            lp_item.height = imgWH;
            emoji_iv.setLayoutParams(lp_item);

            // Only keys holding both brackets get a label, and every bracket is then removed, not
            // only the outer pair, so "[smile]" shows as "smile".
            if (!TextUtils.isEmpty(key) && key.contains("[") && key.contains("]")) {
                //截掉前后的[] 字符
                String desc = key.replace("[", "");
                desc = desc.replace("]", "");
                txliveemojidesc.setText(desc);
            }
        }
    }
}
