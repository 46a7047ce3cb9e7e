/*
 * Holds the picker's style choice, of which only one exists.
 */
package net.elrenix.ui.view.colorpicker;

/**
 * Options of the colour picker.
 */
public class ColorPickerConfig {
    /** FLOWER: a wheel of colour dots, hue around and saturation outwards. */
    public enum ColorPickerStyle {
        FLOWER
    }
}
