/*
 * Binds DownloadRecord items into post cards through BaseQuickAdapter. convert calls Holder.bind
 * for the picture, avatar, name, text and tags, then sets the visibility of the author header and
 * the delete, rename and detail views. Click handlers are attached once per holder in
 * onItemViewHolderCreated; each one turns the holder's adapter position into a data index and
 * forwards it to the ActionListener. setGroups should be given the grouping of the data currently
 * shown, because convert finds each record's header flag by object identity.
 */
package common.app.downloader.ui.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.kstake.downloader.R;
import com.obleria.downloader.MainActivity;

import common.base.core.manager.MemoryManager;
import common.downloader.app.util.AdConfig;
import com.obleria.downloader.bean.DownloadRecord;
import media.core.util.DownloadParams;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Saved posts list: one card per record (layout media_item_cascade) with a view for each
 * ActionListener action.
 */
public class MultiAdapter extends BaseQuickAdapter<DownloadRecord, MultiAdapter.Holder> {

    /**
     * Fixed at construction and only toggles the iv_delete view in convert; its click is wired
     * regardless.
     */
    private final boolean mSupportDelete;
    private ActionListener mActionListener;
    private MainActivity.MediaSelectionListener mMediaMultiActionListener;
    /** first record of each run of consecutive posts by one author (ListUtils.group) */
    private final Map<DownloadRecord, Boolean> mGroupStarts = new IdentityHashMap<>();

    public MultiAdapter(int layoutResId, boolean supportDelete) {
        super(layoutResId);
        mSupportDelete = supportDelete;
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void setMediaMultiActionListener(MainActivity.MediaSelectionListener listener) {
        mMediaMultiActionListener = listener;
    }

    /**
     * The list is sorted by user name instead of newest first when the store's
     * "sort_by_user_name" setting is on.
     */
    public boolean isSortByUserName() {
        // Read from the store on each call, defaulting to false when the key has never been set.
        return MemoryManager.getInstance().getStore().get("sort_by_user_name", false);
    }

    /**
     * Runs of consecutive posts by one author: the author row is shown on the first post of a
     * run only. Posts added later (not in any run) show it.
     */
    public void setGroups(List<List<DownloadRecord>> groups) {
        // Cleared first so flags from an earlier grouping do not linger; with null groups the map
        // stays empty and convert shows every header.
        mGroupStarts.clear();
        if (groups == null) {
            return;
        }
        for (List<DownloadRecord> group : groups) {
            for (int i = 0; i < group.size(); i++) {
                // Example: a group [a, b, c] stores a → true, b → false, c → false. Keys are
                // compared by identity, so an equal but separate record object will not find these
                // flags.
                mGroupStarts.put(group.get(i), i == 0);
            }
        }
    }

    @NonNull
    @Override
    protected Holder createBaseViewHolder(@NonNull View view) {
        return new Holder(view);
    }

    @Override
    protected void onItemViewHolderCreated(@NonNull Holder holder, int viewType) {
        // Each listener resolves the position at click time, since the holder is reused for other
        // rows; a negative index means the row is gone or is not a data row.
        holder.itemView.setOnClickListener(v -> {
            int position = positionOf(holder);
            if (mActionListener != null && position >= 0) {
                mActionListener.onItemClicked(position);
            }
        });
        holder.getImageView().setOnClickListener(v -> {
            int position = positionOf(holder);
            if (mActionListener != null && position >= 0) {
                mActionListener.onPhotoClicked(position);
            }
        });
        holder.getAvatarView().setOnClickListener(v -> {
            int position = positionOf(holder);
            if (mActionListener != null && position >= 0) {
                mActionListener.onAvatarClicked(position);
            }
        });
        // These codes must match the switch in bindAction; a view id absent from the layout is
        // skipped, so layouts may omit any of these buttons.
        bindAction(holder, R.id.iv_copy, 0);
        bindAction(holder, R.id.iv_delete, 1);
        bindAction(holder, R.id.iv_detail, 2);
        bindAction(holder, R.id.iv_origin, 3);
        bindAction(holder, R.id.iv_rename, 4);
        bindAction(holder, R.id.iv_repost, 5);
        bindAction(holder, R.id.iv_share, 6);
    }

    /**
     * Code 6, and any code the switch does not list, falls to default and calls onShare.
     */
    private void bindAction(Holder holder, int viewId, int action) {
        View view = holder.itemView.findViewById(viewId);
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> {
            int position = positionOf(holder);
            if (mActionListener == null || position < 0) {
                return;
            }
            switch (action) {
                case 0:
                    mActionListener.onCopy(position);
                    break;
                case 1:
                    mActionListener.onDelete(position);
                    break;
                case 2:
                    mActionListener.onDetail(position);
                    break;
                case 3:
                    mActionListener.onOrigin(position);
                    break;
                case 4:
                    mActionListener.onRename(position);
                    break;
                case 5:
                    mActionListener.onRepost(position);
                    break;
                default:
                    mActionListener.onShare(position);
                    break;
            }
        });
    }

    /**
     * getAdapterPosition counts header views, so the header count is subtracted. Example: with 1
     * header, adapter position 3 gives data index 2. The result is -1 for NO_POSITION or an index
     * past the data (such as a footer row), and negative for a header row; callers reject all of
     * these.
     */
    private int positionOf(Holder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return -1;
        }
        position -= getHeaderLayoutCount();
        return position < getData().size() ? position : -1;
    }

    @Override
    protected void convert(@NonNull Holder holder, DownloadRecord bean) {
        holder.bind(bean);
        View headerView = holder.itemView.findViewById(R.id.ll_header);
        if (headerView != null) {
            // A missing entry (a record not in any group, such as one added after setGroups) shows
            // the header; only non-first members of a run hide it.
            Boolean groupStart = mGroupStarts.get(bean);
            headerView.setVisibility(groupStart == null || groupStart ? View.VISIBLE : View.GONE);
        }
        View deleteView = holder.itemView.findViewById(R.id.iv_delete);
        if (deleteView != null) {
            // Visibility is set on every bind, not only when hiding, because a recycled card keeps
            // the state left by the record it showed before.
            deleteView.setVisibility(mSupportDelete ? View.VISIBLE : View.GONE);
        }
        // Rename and detail act on saved files, so they are offered for images and videos only.
        boolean hasFile = (bean.getType() == DownloadParams.TYPE_IMAGE || bean.getType() == DownloadParams.TYPE_VIDEO)
                && !TextUtils.isEmpty(bean.getResource());
        View renameView = holder.itemView.findViewById(R.id.iv_rename);
        if (renameView != null) {
            renameView.setVisibility(hasFile ? View.VISIBLE : View.GONE);
        }
        View detailView = holder.itemView.findViewById(R.id.iv_detail);
        if (detailView != null) {
            detailView.setVisibility(hasFile ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Views of one post card; also used by FrequentVisit for its preview card.
     */
    public static class Holder extends BaseViewHolder {

        /**
         * Each getter runs findViewById on every call instead of caching the view, and gives null
         * when the layout lacks that id.
         */
        public Holder(@NonNull View view) {
            super(view);
        }

        public ImageView getImageView() {
            return itemView.findViewById(R.id.iv_image);
        }

        public ImageView getAvatarView() {
            return itemView.findViewById(R.id.iv_avatar);
        }

        public TextView getNameView() {
            return itemView.findViewById(R.id.tv_name);
        }

        public TextView getContentView() {
            return itemView.findViewById(R.id.tv_content);
        }

        public TextView getTagsView() {
            return itemView.findViewById(R.id.tv_tags);
        }

        void bind(DownloadRecord bean) {
            getNameView().setText(bean.getUserName());
            PostImages.loadAvatar(getAvatarView(), bean.getUserAvatar());

            ImageView imageIv = getImageView();
            String url = PostImages.getImageUrl(bean);
            if (TextUtils.isEmpty(url)) {
                // The pending Glide request is cleared before the logo is set, so a load started
                // for the card's previous record cannot replace it later.
                Glide.with(imageIv).clear(imageIv);
                imageIv.setImageResource(R.mipmap.ic_logo_gray);
            } else {
                // The gray logo serves as both the placeholder while loading and the image shown
                // when the load fails.
                Glide.with(imageIv).load(url).placeholder(R.mipmap.ic_logo_gray)
                        .error(R.mipmap.ic_logo_gray).into(imageIv);
            }

            TextView contentTv = getContentView();
            String content = bean.getContent();
            if (TextUtils.isEmpty(content)) {
                contentTv.setVisibility(View.GONE);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                // Text that AdConfig.isHtml accepts is rendered with Html.fromHtml; other text is
                // shown as it is.
                contentTv.setText(AdConfig.isHtml(content) ? Html.fromHtml(content) : content);
            }

            TextView tagsTv = getTagsView();
            String tags = bean.getLabel();
            // Whitespace-only tags hide the view; other tags are shown trimmed, so "  #a #b "
            // becomes "#a #b".
            if (TextUtils.isEmpty(tags) || TextUtils.isEmpty(tags.trim())) {
                tagsTv.setVisibility(View.GONE);
            } else {
                tagsTv.setVisibility(View.VISIBLE);
                tagsTv.setText(tags.trim());
            }
        }
    }

    /**
     * Every callback receives the data index from positionOf, not the adapter position, so it can
     * be used directly on getData().
     */
    public interface ActionListener {
        void onAvatarClicked(int position);

        void onCopy(int position);

        void onDelete(int position);

        void onDetail(int position);

        void onItemClicked(int position);

        void onOrigin(int position);

        void onPhotoClicked(int position);

        void onRename(int position);

        void onRepost(int position);

        void onShare(int position);
    }
}
