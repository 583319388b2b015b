// Stand-in for androidx.fragment.app.Fragment (an AAR that Maven puts on no class path): it hands
// on to a platform android.app.Fragment that the platform FragmentManager adds and shows. A host
// that the platform restores (after a configuration change) re-creates its fragment from the class
// named in its arguments, through the public no-arg constructor, as androidx does.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private static final String CLASS_NAME = "androidx.fragment.app.Fragment.class";
    Host host = new Host();

    public Fragment() {
        host.fragment = this;
        Bundle arguments = new Bundle();
        arguments.putString(CLASS_NAME, getClass().getName());
        host.setArguments(arguments);
    }

    public FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** The platform fragment that the platform FragmentManager holds for a Fragment. */
    public static class Host extends android.app.Fragment {
        Fragment fragment;

        @Override
        public void onAttach(Context context) {
            if (fragment == null) {
                try {
                    fragment = (Fragment) Class.forName(getArguments().getString(CLASS_NAME)).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Unable to instantiate fragment", e);
                }
                fragment.host = this;
            }
            super.onAttach(context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }
    }
}
