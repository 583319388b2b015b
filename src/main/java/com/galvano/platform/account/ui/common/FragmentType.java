package com.galvano.platform.account.ui.common;

/**
 * The account screens. Its names are the back stack entry names; a PASS screen is popped together
 * with the screen below it.
 */
public enum FragmentType {
    JOYPLE_FACEBOOK_RESTRICTION(BackType.NORMAL),
    JOYPLE_FACEBOOK_RESTRICTION_LINK(BackType.PASS);

    public enum BackType {
        NORMAL,
        PASS
    }

    private final BackType backType;

    FragmentType(BackType backType) {
        this.backType = backType;
    }

    public BackType getBackType() {
        return backType;
    }
}
