/*
 * Shows the Facebook sign-in restriction screen with localized title, message and button text, and
 * runs a Facebook login when the button is tapped. The tap is gated by fragmentAware.flagStartSync
 * and shows a progress indicator, and the login callback hides it and calls flagEndSync before
 * acting on the result. On success, the profile's linked services decide between two paths: a
 * dialog that ends the screen with a result code, or a switch to the restriction link fragment. On
 * failure, one error code gets a not-connected dialog and any other code gets an error toast.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;

public class JoypleFacebookRestrictionFragment extends BaseFragment {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleFacebookRestrictionFragment.class);

    private LockableScrollView mScrollView;
    private RelativeLayout mFacebookSignIn;

    /**
     * Fragment type and layout ID are fixed at construction, before onCreateView calls
     * super.onCreateView.
     */
    public JoypleFacebookRestrictionFragment() {
        this.fragmentType = FragmentType.JOYPLE_FACEBOOK_RESTRICTION;
        layoutId = JR.layout("fragment_joyple_facebook_restriction");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A null rootView after the base call ends the fragment and returns no view, so none of
        // the lookups below run.
        if (rootView == null) {
            finish();
            return null;
        }

        mScrollView = rootView.findViewById(JR.id("joyple_restriction_scroll"));
        mFacebookSignIn = rootView.findViewById(JR.id("joyple_login_facebook_layout"));

        LocalTextView title = rootView.findViewById(JR.id("joyple_restriction_account_title"));
        LocalTextView msg = rootView.findViewById(JR.id("joyple_restriction_account_message"));
        LocalTextView btnTitle = rootView.findViewById(JR.id("joyple_sign_in_facebook"));

        title.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_message"));
        msg.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_link_after_login"));
        btnTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_facebook"));

        // init must follow the lookups because it attaches the click listener to mFacebookSignIn.
        init();

        return rootView;
    }

    private void init() {
        mFacebookSignIn.setOnClickListener(v -> {
            // When flagStartSync returns false the tap does nothing. Once it succeeds, flagEndSync
            // in the login callback is the matching release.
            if (!fragmentAware.flagStartSync()) return;

            final JoypleLoadingManager loadingManager = JoypleLoadingManager.GetInstance();
            loadingManager.showProgress(getActivity(), true);

            JoypleAuthService.GetInstance().loginWithType(activity, AuthType.FACEBOOK, result -> {
                // Progress and the sync flag are released first, so every result branch below
                // leaves them cleared.
                loadingManager.hideProgress(getActivity(), true);
                fragmentAware.flagEndSync();

                if(result.isSuccess()) {
                    boolean isAlreadyLinked = false;

                    // Services of type facebook or guest are skipped, and any other type marks the
                    // account as already linked. For example, guest plus facebook stays unlinked,
                    // while facebook plus any third type counts as linked. A null list counts as
                    // not linked.
                    if (Profile.getServices() != null) {
                        for (JoypleService service : Profile.getServices()) {
                            if (service.getServiceType().equals(AuthType.FACEBOOK.name().toLowerCase()) ||
                                    service.getServiceType().equals(AuthType.GUEST.name().toLowerCase())) {
                                // 페이스북 로그인 했을 경우와 게스트 로그인이었으면 연동성공으로 처리되어 있기 때문에 패스
                                continue;
                            } else {
                                isAlreadyLinked = true;
                                break;
                            }
                        }
                    }

                    // The confirm button of this dialog calls finishWithSuccess, so this path
                    // leaves the screen.
                    if (isAlreadyLinked) {
                        // 해당 페이스북 ID 가 이미 다른 계정과 연동되어 있는 경우
                        JoypleDialog facebookpopup = new JoypleDialog.Builder(activity)
                                .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_facebook_link_title"))
                                .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_facebook_link_message"))
                                .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm"), (dialog, which) -> {
                                    finishWithSuccess();
                                })
                                .create();

                        facebookpopup.show();
                    } else {
                        JoypleFacebookRestrictionLinkFragment linkfragment = new JoypleFacebookRestrictionLinkFragment();
                        // This type is one of the two for which JoypleActivity.switchFragment
                        // skips the slide animations.
                        linkfragment.setFragmentType(FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK);
                        fragmentAware.fragmentSwitch(linkfragment);
                    }
                } else{
                    // Only this error code gets the dialog, whose confirm handler is empty, so the
                    // user stays on this screen. Every other code shows a toast carrying the code.
                    if(result.getErrorCode() == -151) {
                        // 페이스북 ID 미연결 alert
                        JoypleDialog dialog = new JoypleDialog.Builder(activity)
                                .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_not_connected_title"))
                                .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_not_connected_message"))
                                .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm"),
                                        (dialog1, which) -> {})
                                .create();

                        dialog.show();
                    } else {
                        MessageUtils.showErrorToast(getActivity(),
                                LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_server_status"), result.getErrorCode());
                    }
                }
            });
        });
    }

    /**
     * Sets result code 15011 only when the fragment is still attached to an activity, but finishes
     * in either case.
     */
    private void finishWithSuccess() {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            activity.setResult(15011);
        }

        finish();
    }
}
