/*
 * Mutable record of a key code, an x and a y value and a status, with getters and setters only.
 */
package com.raltevex.prodiagnosticscore.utils;

public class KeyboardKey {
    /**
     * Values for status. A key made by either constructor starts at 0, KEYBOARD_KEY_UNCKECKED, and
     * setStatus accepts any int without checking.
     */
    public static final int KEYBOARD_KEY_UNCKECKED = 0;
    public static final int KEYBOARD_KEY_CHECKED = 1;
    public static final int KEYBOARD_KEY_PRESSED = 2;
    private int keyEvent;
    private int x;
    private int y;
    private int status;

    public KeyboardKey() {
    }

    public KeyboardKey(int keyEvent, int x, int y) {
        this.keyEvent = keyEvent;
        this.x = x;
        this.y = y;
    }

    public int getKeyEvent() {
        return keyEvent;
    }

    public void setKeyEvent(int keyEvent) {
        this.keyEvent = keyEvent;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
