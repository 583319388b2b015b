/*
 * Base of the account screens: subclasses set fragmentType and layoutId in their constructor, and
 * onCreateView inflates that layout into rootView for them to fill. FragmentAware sends screen
 * changes to the host activity and refuses to start a second sync while one is running.
 */
package com.galvano.platform.account.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * An account screen in a JoypleActivity: it inflates layoutId (none when it is 0) into rootView.
 */
public class BaseFragment extends Fragment {
    protected FragmentType fragmentType;
    protected int layoutId;
    protected View rootView;
    protected FragmentActivity activity;
    protected final FragmentAware fragmentAware = new FragmentAware();

    public FragmentType getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(FragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // With layoutId 0 nothing is inflated and rootView stays null, so the fragment returns no
        // view.
        if (layoutId != 0) {
            rootView = inflater.inflate(layoutId, container, false);
        }
        return rootView;
    }

    protected void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Switches screens through the host and keeps one sync (e.g. a login) running at a time.
     */
    protected class FragmentAware {
        private boolean syncing;

        /**
         * The host activity must implement BaseFragmentSupport, or this cast throws.
         */
        public void fragmentSwitch(BaseFragment fragment) {
            ((BaseFragmentSupport) getActivity()).switchFragment(fragment);
        }

        /**
         * Returns false while a sync is running; each true must be followed by flagEndSync, or
         * every later start is refused.
         */
        public boolean flagStartSync() {
            if (syncing) {
                return false;
            }
            syncing = true;
            return true;
        }

        public void flagEndSync() {
            syncing = false;
        }
    }
}
