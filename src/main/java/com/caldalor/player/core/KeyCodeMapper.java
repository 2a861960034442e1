package com.caldalor.player.core;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * Maps Android key codes to the Linux input event codes the cloud device takes (the codes PadKey
 * uses).
 */
final class KeyCodeMapper {

    /**
     * Pairs of Android key code and Linux input code; home, back and menu take PadKey's codes.
     */
    private static final int[] PAIRS = {
            KeyEvent.KEYCODE_HOME, 172, KeyEvent.KEYCODE_BACK, 158, KeyEvent.KEYCODE_MENU, 122,
            KeyEvent.KEYCODE_ESCAPE, 1, KeyEvent.KEYCODE_MINUS, 12, KeyEvent.KEYCODE_EQUALS, 13,
            KeyEvent.KEYCODE_DEL, 14, KeyEvent.KEYCODE_TAB, 15, KeyEvent.KEYCODE_LEFT_BRACKET, 26,
            KeyEvent.KEYCODE_RIGHT_BRACKET, 27, KeyEvent.KEYCODE_ENTER, 28, KeyEvent.KEYCODE_CTRL_LEFT, 29,
            KeyEvent.KEYCODE_SEMICOLON, 39, KeyEvent.KEYCODE_APOSTROPHE, 40, KeyEvent.KEYCODE_GRAVE, 41,
            KeyEvent.KEYCODE_SHIFT_LEFT, 42, KeyEvent.KEYCODE_BACKSLASH, 43, KeyEvent.KEYCODE_COMMA, 51,
            KeyEvent.KEYCODE_PERIOD, 52, KeyEvent.KEYCODE_SLASH, 53, KeyEvent.KEYCODE_SHIFT_RIGHT, 54,
            KeyEvent.KEYCODE_ALT_LEFT, 56, KeyEvent.KEYCODE_SPACE, 57, KeyEvent.KEYCODE_CAPS_LOCK, 58,
            KeyEvent.KEYCODE_F11, 87, KeyEvent.KEYCODE_F12, 88, KeyEvent.KEYCODE_CTRL_RIGHT, 97,
            KeyEvent.KEYCODE_ALT_RIGHT, 100, KeyEvent.KEYCODE_MOVE_HOME, 102, KeyEvent.KEYCODE_DPAD_UP, 103,
            KeyEvent.KEYCODE_PAGE_UP, 104, KeyEvent.KEYCODE_DPAD_LEFT, 105, KeyEvent.KEYCODE_DPAD_RIGHT, 106,
            KeyEvent.KEYCODE_MOVE_END, 107, KeyEvent.KEYCODE_DPAD_DOWN, 108, KeyEvent.KEYCODE_PAGE_DOWN, 109,
            KeyEvent.KEYCODE_INSERT, 110, KeyEvent.KEYCODE_FORWARD_DEL, 111, KeyEvent.KEYCODE_VOLUME_DOWN, 114,
            KeyEvent.KEYCODE_VOLUME_UP, 115, KeyEvent.KEYCODE_POWER, 116, KeyEvent.KEYCODE_DPAD_CENTER, 353,
    };

    /**
     * Linux codes of the letters A to Z, in alphabetical order.
     */
    private static final int[] LETTERS = {
            30, 48, 46, 32, 18, 33, 34, 35, 23, 36, 37, 38, 50, 49, 24, 25, 16, 19, 31, 20, 22, 47, 17, 45, 21, 44
    };

    private static final SparseIntArray CODES = new SparseIntArray();

    static {
        for (int i = 0; i < PAIRS.length; i += 2) {
            CODES.put(PAIRS[i], PAIRS[i + 1]);
        }
        for (int i = 0; i < LETTERS.length; i++) {
            CODES.put(KeyEvent.KEYCODE_A + i, LETTERS[i]);
        }
        // KEY_1 is 2 to KEY_9 is 10, and KEY_0 is 11.
        for (int digit = 1; digit <= 9; digit++) {
            CODES.put(KeyEvent.KEYCODE_0 + digit, digit + 1);
        }
        CODES.put(KeyEvent.KEYCODE_0, 11);
        // F1 to F10 are 59 to 68.
        for (int i = 0; i < 10; i++) {
            CODES.put(KeyEvent.KEYCODE_F1 + i, 59 + i);
        }
    }

    private KeyCodeMapper() {
    }

    /**
     * @return the Linux input code, or -1 when the key has none
     */
    static int map(int keyCode) {
        return CODES.get(keyCode, -1);
    }
}
