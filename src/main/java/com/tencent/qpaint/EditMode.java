package com.tencent.qpaint;

/**
 * Possible states of QPaintView class
 */
public enum EditMode {
    /**
     * Touches go to the effect listener.
     */
    selected,
    /**
     * Editor open. Touches go to neither listener.
     */
    text_edit,
    /**
     * Touches go to the drawing listener.
     */
    new_effect
}
