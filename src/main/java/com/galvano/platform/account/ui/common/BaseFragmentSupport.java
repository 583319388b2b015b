package com.galvano.platform.account.ui.common;

/**
 * A host of BaseFragments: JoypleActivity.
 */
public interface BaseFragmentSupport {
    void addFragment(BaseFragment fragment);

    void switchFragment(BaseFragment fragment);

    boolean popFragment();
}
