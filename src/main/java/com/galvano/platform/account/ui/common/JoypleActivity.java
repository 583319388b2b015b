/*
 * Base activity that hosts account UI fragments in a single container view and manages their back
 * stack. A subclass must call setContentViewId before adding or switching fragments, and onCreate
 * must have run so initialize has fetched the support fragment manager. Fragments are tagged and
 * back-stacked under their FragmentType name, which popFragment parses back with
 * FragmentType.valueOf to decide how far to pop. Most lifecycle overrides only call through and
 * log at verbose level; onDestroy also clears the async UI flag on the auth service.
 */
package com.galvano.platform.account.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleActivity extends FragmentActivity implements BaseFragmentSupport {
    private static String TAG = JoypleUtil.GetClassTagName(JoypleActivity.class);
    protected Context _context;
    protected FragmentManager _fragmentManager;
    protected int _contentViewId;

    /**
     * Keeps an existing _context, so one assigned before onCreate is not replaced by the
     * application context.
     */
    private void initialize() {
        if (_context == null) {
            _context = this.getApplicationContext();
        }

        _fragmentManager = getSupportFragmentManager();
    }

    protected void setContentViewId(int contentViewId) {
        this._contentViewId = contentViewId;
    }

    /**
     * The view only supplies its window token, so any attached view of the same window serves.
     */
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showSoftkeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    // fragment add
    @Override
    public void addFragment(BaseFragment fragment) {

        // Adds without a back stack entry, so popFragment never sees this fragment. commit, unlike
        // commitAllowingStateLoss in switchFragment, throws if called after the activity state has
        // been saved.
        FragmentTransaction transaction = _fragmentManager.beginTransaction();
        transaction.add(_contentViewId, fragment, fragment.getFragmentType().name());
        transaction.commit();

    }

    @Override
    public void switchFragment(BaseFragment fragment) {
        FragmentTransaction transaction = _fragmentManager.beginTransaction();
        FragmentType fragmentType = fragment.getFragmentType();
        // The two Facebook restriction types are shown without the slide animations. Every other
        // type gets enter, exit, pop-enter and pop-exit animations.
        if (fragmentType != FragmentType.JOYPLE_FACEBOOK_RESTRICTION && fragmentType != FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK) {

            transaction.setCustomAnimations(JR.anim("layout_leftin"), JR.anim("layout_leftout"),
                    JR.anim("layout_rightin"), JR.anim("layout_rightout"));

        }

        transaction.replace(_contentViewId, fragment, fragment.getFragmentType().name());

        // The back stack entry name must be a FragmentType name, since popFragment converts it
        // back with valueOf.
        transaction.addToBackStack(fragment.getFragmentType().name());

        // Allowing state loss lets the switch run after onSaveInstanceState, at the cost that the
        // transaction may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /***
     * @return true : back,  false : no action
     */
    @Override
    public boolean popFragment() {
        int count = _fragmentManager.getBackStackEntryCount();

        // With more than one entry, the top entry's back type decides. For PASS, popping
        // inclusively up to the entry just below the top removes both entries. For example,
        // entries A, B, C with C marked PASS leave only A, and false is returned.
        if (count > 1) {
            FragmentManager.BackStackEntry currentFragmentInfo = _fragmentManager.getBackStackEntryAt(count - 1);

            JoypleLogger.d(TAG + "Fragment back name : " + currentFragmentInfo.getName());

            FragmentType currentFragment = FragmentType.valueOf(currentFragmentInfo.getName());

            if (currentFragment.getBackType() == FragmentType.BackType.PASS) {
                FragmentManager.BackStackEntry backFragmentInfo = _fragmentManager
                        .getBackStackEntryAt(count - 2);
                _fragmentManager.popBackStack(backFragmentInfo.getName(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return false;
            }
        }

        // Otherwise one entry is popped: immediately when three or more entries exist, else
        // asynchronously. True is returned even when the stack was empty and nothing was popped.
        if (count >= 3) {
            _fragmentManager.popBackStackImmediate();

        } else {
            _fragmentManager.popBackStack();
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title must precede setting any content view, which is why it runs here
        // before initialize and before subclasses continue their onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialize();
        JoypleLogger.v(TAG + "%s", "onCreate, bundle:" + savedInstanceState);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        JoypleLogger.v(TAG + "%s", "onAttachFragment");
    }

    @Override
    protected void onStart() {
        super.onStart();
        JoypleLogger.v(TAG + "%s", "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JoypleLogger.v(TAG + "%s", "onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        JoypleLogger.v(TAG + "%s", "onRestoreInstanceState:" + savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
        super.onActivityResult(requestCode, resultCode, intentData);
        JoypleLogger.v(TAG + "onActivityResult, requestCode:%d resultCode:%d intentData:%s",
                requestCode, resultCode, intentData == null ? "NULL" : intentData.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        JoypleLogger.v(TAG + "%s", "onResume");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        JoypleLogger.v(TAG + "%s", "onResumeFragments");
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        JoypleLogger.v(TAG + "%s", "startActivityFromFragment");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        JoypleLogger.v(TAG + "%s", "onBackPressed");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JoypleLogger.v(TAG + "%s", "onPause");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JoypleLogger.v(TAG + "onSaveInstanceState:%s", outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JoypleLogger.v(TAG + "%s", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JoypleLogger.v(TAG + "%s", "onDestroy");
        // Runs on every destruction of this activity, including recreation after a configuration
        // change.
        JoypleAuthService.GetInstance().setAsyncJoypleUI(false);
    }
}
