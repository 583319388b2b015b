package com.galvano.platform.account.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.galvano.platform.account.ui.common.JoypleActivity;
import com.galvano.platform.account.ui.fragment.JoypleFacebookRestrictionFragment;
import com.galvano.platform.common.core.JR;

/**
 * The start of the Facebook restriction screen. The game starts it for result and gets 15011 when
 * the screen closes with success.
 */
public class JoypleFacebookRestrictionActivity extends JoypleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JR.init(this);

        FrameLayout container = new FrameLayout(this);
        container.setId(JR.id("joyple_fragment_container"));
        setContentView(container);
        setContentViewId(container.getId());

        if (savedInstanceState == null) {
            addFragment(new JoypleFacebookRestrictionFragment());
        }
    }
}
