package com.xj.gamesir.sdk;

import com.unity3d.player.UnityPlayer;

/**
 * Hands each gamepad input state to Unity: game object "GamesirSDK", method "onGamepadInput", message
 * "<slot>:<16 buttons and 8 axes, each followed by a comma>".
 */
public class GamesirUnityInput {

    public static final String GAME_OBJECT = "GamesirSDK";
    public static final String METHOD = "onGamepadInput";

    public static void message(int gamepadIndex, String data) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, gamepadIndex + ":" + data);
    }
}
