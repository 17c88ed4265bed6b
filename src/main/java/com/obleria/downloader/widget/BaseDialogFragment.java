package com.obleria.downloader.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's dialogs: inflates getInflateResource() into mRootView, then calls initView().
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * The inflated layout, set before initView() runs.
     */
    public View mRootView;

    /**
     * Result of a dialog: onConfirm with the dialog's data (the edited text, the chosen item, or
     * null), onCancel when the dialog is turned down.
     */
    public interface DialogCallback {
        void onConfirm(Object data);

        void onCancel();
    }

    public abstract int getInflateResource();

    public abstract void initView();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment attaches the returned view
        // itself.
        mRootView = inflater.inflate(getInflateResource(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs only after mRootView is set, so findView works from there on.
        initView();
    }

    /**
     * Valid only after onCreateView, since mRootView is null before that.
     */
    public <T extends View> T findView(int id) {
        return mRootView.findViewById(id);
    }

    /**
     * Shows the dialog on the activity behind the context. Does nothing when the context is not a
     * live FragmentActivity; after the activity's state is saved the dialog is added allowing
     * state loss.
     */
    public static void dialogShow(Context context, DialogFragment fragment, String tag) {
        FragmentActivity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // show() would throw IllegalStateException once state is saved. The dialog is then added
        // with possible loss on restore instead.
        if (manager.isStateSaved()) {
            manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        } else {
            fragment.show(manager, tag);
        }
    }

    /**
     * Wrappers such as a ContextThemeWrapper are unwrapped until an activity is found. Null means
     * none was found.
     */
    private static FragmentActivity findActivity(Context context) {
        while (context != null) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
