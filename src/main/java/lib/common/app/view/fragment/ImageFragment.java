package lib.common.app.view.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kstake.downloader.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of the framework's image viewer: the image at url, zoomable (pinch, double tap) through
 * PhotoView's attacher. In view mode a delete button reports {@link #OPERATE_DELETE} with the page
 * position through the ResultListener.
 */
public class ImageFragment extends Fragment {

    /** Operation reported when the shown image is to be deleted. */
    public static final int OPERATE_DELETE = 3;

    /**
     * Kept in the arguments bundle, so the values survive the fragment being recreated.
     */
    private static final String KEY_POSITION = "key_intent_position";
    private static final String KEY_URL = "key_intent_url";
    private static final String KEY_VIEW_MODE = "key_view_mode";

    private ResultListener mResultListener;
    private PhotoViewAttacher mAttacher;

    /**
     * Told of an operation chosen on a page.
     */
    public interface ResultListener {
        /**
         * @param type    the operation, e.g. {@link #OPERATE_DELETE}
         * @param operate the position of the page it applies to
         */
        void onResult(int type, int operate);
    }

    /**
     * @param viewMode true in view-only mode, where the page offers delete
     */
    public static ImageFragment newInstance(int position, String url, boolean viewMode) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putString(KEY_URL, url);
        args.putBoolean(KEY_VIEW_MODE, viewMode);
        // Arguments are restored when the framework recreates the fragment through its empty
        // constructor.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The listener is not in the arguments. After recreation it is null until set again, and
     * delete clicks are ignored until then.
     */
    public void setResultListener(ResultListener listener) {
        mResultListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.image_page_fragment, container, false);
        // Without arguments the page has no URL, position 0 and view mode off.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final ImageView imageView = (ImageView) root.findViewById(R.id.image_page_iv);
        // The attacher exists before the load starts, so onResourceReady can always refer to it.
        mAttacher = new PhotoViewAttacher(imageView);

        View delete = root.findViewById(R.id.image_page_delete_iv);
        if (args.getBoolean(KEY_VIEW_MODE)) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mResultListener != null) {
                        // Reports the position given to newInstance, not the pager's current item.
                        mResultListener.onResult(OPERATE_DELETE, args.getInt(KEY_POSITION));
                    }
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }

        Glide.with(this).load(args.getString(KEY_URL)).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model,
                                        @NonNull Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure on the target as usual.
                return false;
            }

            @Override
            public boolean onResourceReady(@NonNull Drawable resource, @NonNull Object model,
                                           Target<Drawable> target, @NonNull DataSource dataSource,
                                           boolean isFirstResource) {
                // The attacher measures the new drawable once it is set on the view.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be destroyed before this runs; onDestroyView nulls the
                        // attacher.
                        if (mAttacher != null) {
                            mAttacher.update();
                        }
                    }
                });
                // False lets Glide set the drawable itself. The posted update runs after that.
                return false;
            }
        }).into(imageView);
        return root;
    }

    @Override
    public void onDestroyView() {
        if (mAttacher != null) {
            // Nulled after cleanup so a pending posted update does nothing.
            mAttacher.cleanup();
            mAttacher = null;
        }
        super.onDestroyView();
    }
}
