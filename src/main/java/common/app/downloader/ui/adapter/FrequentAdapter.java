/*
 * Shows MediaRequest entries in a RecyclerView, each cell bound to the user name, the visit count
 * and the avatar through PostImages.loadAvatar. The adapter owns its list: setData replaces
 * everything and redraws, while addData appends and announces only the inserted range. One click
 * listener per created view looks up the holder's current position when tapped and hands the
 * matching MediaRequest to the OnItemClickListener.
 */
package common.app.downloader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kstake.downloader.R;

import common.downloader.app.bean.MediaRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Frequently visited accounts: one cell per account (avatar, name, number of saved posts).
 */
public class FrequentAdapter extends RecyclerView.Adapter<FrequentAdapter.ViewHolder> {

    private final Context mContext;
    private final int mLayoutResId;
    /**
     * Callers' lists are copied in with addAll, so later changes to a passed list reach the cells
     * only through another setData or addData.
     */
    private final List<MediaRequest> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public FrequentAdapter(Context context, int layoutResId) {
        mContext = context;
        mLayoutResId = layoutResId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * A null list acts as an empty one and clears every cell; notifyDataSetChanged then rebinds
     * all visible rows.
     */
    public void setData(List<MediaRequest> list) {
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty input returns without any notify. Example: with 5 items, adding 3 gives
     * notifyItemRangeInserted(5, 3), so only rows 5 to 7 are animated in.
     */
    public void addData(List<MediaRequest> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = mData.size();
        mData.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The listener is set once per view, and the position is read at tap time because a
        // recycled holder may show another row. NO_POSITION occurs while the layout is changing,
        // and the size check keeps a stale position from indexing past a shrunk list.
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION
                    && position < mData.size()) {
                mOnItemClickListener.onItemClick(mData.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MediaRequest request = mData.get(position);
        holder.nameTv.setText(request.getUserName());
        holder.countTv.setText(String.valueOf(request.getVisitCount()));
        // An avatar that is digits only is treated as a mipmap id, an empty one gives the gray
        // logo, and any other text is loaded by Glide.
        PostImages.loadAvatar(holder.avatarIv, request.getAvatar());
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public interface OnItemClickListener {
        void onItemClick(MediaRequest request);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatarIv;
        final TextView nameTv;
        final TextView countTv;

        ViewHolder(View view) {
            super(view);
            avatarIv = view.findViewById(R.id.iv_visit_avatar); // ids apart from the preview card's
            nameTv = view.findViewById(R.id.tv_visit_name);
            countTv = view.findViewById(R.id.tv_count);
        }
    }
}
