// Stand-in for the Paper server API (see README): only what IxviVia and the console host call.
package org.bukkit;

/** Sounds are played by the game client: the stand-in only keeps which were played. */
public enum Sound {
    BLOCK_NOTE_BLOCK_HAT, BLOCK_NOTE_BLOCK_BELL, ENTITY_PLAYER_LEVELUP, UI_TOAST_CHALLENGE_COMPLETE
}
