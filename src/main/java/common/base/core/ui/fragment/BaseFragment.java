package common.base.core.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Base of the app's fragments: subclasses inflate {@link #mRootView} in onCreateView and look up
 * their views with {@link #getElementView(int)}; {@link #mContext} is the attached context.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View mRootView;

    /**
     * The weak reference keeps the fragment from holding the context. get() is null before
     * onAttach.
     */
    protected WeakReference<Context> mContext = new WeakReference<>(null);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = new WeakReference<>(context);
    }

    public View getElementView(int id) {
        // Returns null until a subclass sets mRootView.
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    public void startNewActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
