/*
 * Two single-method callbacks, each taking one packed int color, so either can be written as a
 * lambda or method reference.
 */
package ccc71.at.dialogs;

/**
 * Holds the two listener interfaces through which callers receive colors from the picker widgets.
 */
public class ccc71_color_dialog {
    public interface OnColorSelectedListener {
        void colorChanged(int color);
    }

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
