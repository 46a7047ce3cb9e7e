/*
 * Receives the colour chosen when the picker's positive button is pressed.
 */
package net.elrenix.ui.view.colorpicker.builder;

/**
 * Called by the picker's positive button with the chosen colour.
 */
public interface ColorPickerCallback {
    void onColorSelected(ColorPickerBuilder builder, int color, Integer[] allColors);
}
