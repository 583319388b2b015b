package com.galvano.platform.common;

import com.galvano.platform.user.JoypleGameCharacter;

/**
 * What the game tells the SDK about itself for the in-app ads: which server it runs against, the
 * ads' volume, the user key and the game character.
 */
public class JoypleGameInfoManager {
    private static final JoypleGameInfoManager instance = new JoypleGameInfoManager();

    private boolean liveServer;
    private float iaaVolume = 1f;
    private String iaaUserKey = "";
    private JoypleGameCharacter iaaGameCharacterInfo;

    public static JoypleGameInfoManager GetInstance() {
        return instance;
    }

    public boolean isLiveServer() {
        return liveServer;
    }

    public void setLiveServer(boolean liveServer) {
        this.liveServer = liveServer;
    }

    public float getIaaVolume() {
        return iaaVolume;
    }

    public void setIaaVolume(float iaaVolume) {
        this.iaaVolume = iaaVolume;
    }

    public String getIAAUserKey() {
        return iaaUserKey;
    }

    public void setIAAUserKey(String iaaUserKey) {
        this.iaaUserKey = iaaUserKey;
    }

    public JoypleGameCharacter getIAAGameCharacterInfo() {
        return iaaGameCharacterInfo;
    }

    public void setIAAGameCharacterInfo(JoypleGameCharacter iaaGameCharacterInfo) {
        this.iaaGameCharacterInfo = iaaGameCharacterInfo;
    }
}
