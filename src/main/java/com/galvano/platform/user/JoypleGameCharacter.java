package com.galvano.platform.user;

/**
 * The game's character, sent to the ad server in the Game-User-Info header.
 */
public class JoypleGameCharacter {
    private final String characterId;

    public JoypleGameCharacter(String characterId) {
        this.characterId = characterId;
    }

    public String getHeaderValue() {
        return "character_id=" + characterId + ";";
    }
}
