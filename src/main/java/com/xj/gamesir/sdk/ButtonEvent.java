/*
 * Holds one gamepad button event as plain get/set fields: action, time, gamepad index, key code
 * and the Android KeyEvent. It also maps single-bit button codes to readable names. Nothing is
 * checked or derived from the stored fields.
 */
package com.xj.gamesir.sdk;

import android.view.KeyEvent;

public class ButtonEvent
{
    private int action;
    private long eventTime;
    private int gamepadIndex;
    private int keyCode;
    private KeyEvent keyEvent;

    public int getAction()
    {
        return action;
    }

    public long getEventTime()
    {
        return eventTime;
    }

    public int getGamepadIndex()
    {
        return gamepadIndex;
    }

    public int getKeyCode()
    {
        return keyCode;
    }

    /**
     * Names the passed code, not the keyCode field, so a caller passes getKeyCode() to name this
     * event.
     */
    public String getKeyCodeStr(int code)
    {
        // Each code is one bit, from 1 << 0 up to 1 << 17, so each case matches exactly one
        // button. A combined mask such as 3 (UP and DOWN together), or 0, matches no case and
        // falls through to "NON_".
        switch (code)
        {
        case 1:
            return "BUTTON_UP";

        case 2:
            return "BUTTON_DOWN";

        case 4:
            return "BUTTON_LEFT";

        case 8:
            return "BUTTON_RIGHT";

        case 16:
            return "BUTTON_SELECT";

        case 32:
            return "BUTTON_START";

        case 64:
            return "BUTTON_A";

        case 128:
            return "BUTTON_B";

        case 256: 
            return "BUTTON_X";

        case 512: 
            return "BUTTON_Y";

        case 1024: 
            return "BUTTON_L1";

        case 2048: 
            return "BUTTON_R1";

        case 4096: 
            return "BUTTON_L2";

        case 8192: 
            return "BUTTON_R2";

        case 16384: 
            return "BUTTON_THUMBL";

        case 32768: 
            return "BUTTON_THUMBR";

        case 65536: 
            return "BUTTON_C";

        case 131072: 
            return "BUTTON_Z";
        }
        return "NON_";
    }

    public KeyEvent getKeyEvent()
    {
        return keyEvent;
    }

    public void setAction(int action)
    {
        this.action = action;
    }

    public void setEventTime(long eventTime)
    {
        this.eventTime = eventTime;
    }

    public void setGamepadIndex(int gamepadIndex)
    {
        this.gamepadIndex = gamepadIndex;
    }

    public void setKeyCode(int keyCode)
    {
        this.keyCode = keyCode;
    }

    public void setKeyEvent(KeyEvent keyEvent)
    {
        this.keyEvent = keyEvent;
    }
}
