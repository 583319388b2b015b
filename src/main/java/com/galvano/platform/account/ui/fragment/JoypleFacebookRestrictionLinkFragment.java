/*
 * Builds the Facebook restriction link screen. The constructor sets its type, whose PASS back type
 * pops it together with the screen below, and resolves its layout. onCreateView then fills the
 * message from the localized strings.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;

/**
 * Shown after a Facebook sign-in whose account has no sign-in other than Facebook or guest.
 */
public class JoypleFacebookRestrictionLinkFragment extends BaseFragment {
    /**
     * JR resolves the layout here, so JR.init must have run before this fragment is constructed.
     */
    public JoypleFacebookRestrictionLinkFragment() {
        this.fragmentType = FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK;
        layoutId = JR.layout("fragment_joyple_facebook_restriction_link");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LocalTextView msg = rootView.findViewById(JR.id("joyple_restriction_link_message"));
        msg.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_link_message"));

        return rootView;
    }
}
