/*
 * Keeps the picked colour as an HSV array plus alpha, shared by the builder, its brightness and
 * alpha bars and the inner wheel view. Touching the wheel sets hue and saturation, and the bars
 * set brightness and alpha. Every change goes through onColorChanged, which rewrites the hex field
 * and redraws the wheel. setColor loads a colour into all of them, and the positive button reads
 * the hex field again, so a valid typed colour wins over the picked one. Calls that go to the
 * AlertDialog.Builder must come before create.
 */
package net.elrenix.ui.view.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import net.elrenix.ui.view.colorpicker.ColorPickerConfig.ColorPickerStyle;
import net.elrenix.util.ColorUtil;

/**
 * Builds a colour-picker dialog: a flower wheel (hue, saturation), a brightness bar, an optional
 * alpha bar and a hex field (getEditText) that follows the picked colour; a valid colour typed
 * into the field is the one OK hands over.
 */
public class ColorPickerBuilder {
    private final AlertDialog.Builder builder;
    /**
     * Hue in degrees 0..360, saturation and value 0..1; white (0, 0, 1) until setColor runs.
     */
    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 255;
    private final Wheel wheel;
    private final SeekBar valueBar;
    private final SeekBar alphaBar;
    private final EditText editText;
    private final LinearLayout layout;

    private ColorPickerBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        // 16 dp in pixels, rounded: 42 at density 2.625.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);
        wheel = new Wheel(context);
        valueBar = new SeekBar(context);
        // Brightness in hundredths: progress 50 means value 0.5.
        valueBar.setMax(100);
        alphaBar = new SeekBar(context);
        alphaBar.setMax(255);
        alphaBar.setVisibility(View.GONE);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(wheel);
        layout.addView(valueBar);
        layout.addView(alphaBar);
        layout.addView(editText);
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setColor moves the bars itself. Skipping those calls keeps the exact value it
                // loaded from being rounded to a bar step.
                if (!fromUser) return;
                // Both bars share this listener and each call reads both bars, so moving either
                // one sets brightness and alpha together.
                hsv[2] = valueBar.getProgress() / 100f;
                alpha = alphaBar.getProgress();
                onColorChanged();
            }
            public void onStartTrackingTouch(SeekBar bar) { }
            public void onStopTrackingTouch(SeekBar bar) { }
        };
        valueBar.setOnSeekBarChangeListener(barListener);
        alphaBar.setOnSeekBarChangeListener(barListener);
        // Opaque white is the start: both bars full and the field showing #FFFFFFFF.
        setColor(Color.WHITE);
    }

    public static ColorPickerBuilder newBuilder(Context context) {
        return new ColorPickerBuilder(context);
    }

    public int getColor() {
        // Converts HSV plus alpha to an ARGB int, recomputed on each call.
        return Color.HSVToColor(alpha, hsv);
    }

    public ColorPickerBuilder setColor(int color) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        // The bar shows the value rounded to a whole percent, so 0.734 shows as 73, while hsv
        // keeps 0.734.
        valueBar.setProgress(Math.round(hsv[2] * 100));
        alphaBar.setProgress(alpha);
        onColorChanged();
        return this;
    }

    private void onColorChanged() {
        // Eight hex digits in AARRGGBB order, so opaque red is #FFFF0000. Locale.ROOT keeps the
        // digits ASCII whatever the device language.
        editText.setText(String.format(Locale.ROOT, "#%08X", getColor()));
        wheel.invalidate();
    }

    public ColorPickerBuilder setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    /** Only the flower style exists. */
    public ColorPickerBuilder setStyle(ColorPickerStyle style) {
        return this;
    }

    public ColorPickerBuilder setShowAlpha(boolean show) {
        alphaBar.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public ColorPickerBuilder setTextColor(int color) {
        editText.setTextColor(color);
        return this;
    }

    public ColorPickerBuilder setPositiveButton(int text, ColorPickerCallback callback) {
        builder.setPositiveButton(text, (dialog, which) -> {
            String typed = editText.getText().toString().trim();
            // Text that ColorUtil.isValidColor accepts is parsed with Color.parseColor, and
            // anything else falls back to the wheel and bars. Typing into the field does not move
            // the wheel, so the typed text counts only here.
            int color = ColorUtil.isValidColor(typed) ? Color.parseColor(typed) : getColor();
            // The colour array holds just this one colour.
            callback.onColorSelected(this, color, new Integer[]{color});
        });
        return this;
    }

    public ColorPickerBuilder setNeutralButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNeutralButton(text, listener);
        return this;
    }

    public ColorPickerBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public EditText getEditText() {
        return editText;
    }

    public AlertDialog create() {
        // The layout joins the dialog here, not in the constructor.
        return builder.setView(layout).create();
    }

    /** Rings of dots: hue by angle, saturation by distance from the centre. */
    private class Wheel extends View {
        private static final int RINGS = 6;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Wheel(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int size = MeasureSpec.getSize(widthSpec);
            setMeasuredDimension(size, size);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // For width 260 the centre is 130 and the dot unit is 130/13 = 10. The outer ring
            // radius is 120, so rings are 20 apart and dots are drawn with radius 8.
            float c = getWidth() / 2f, dot = c / (2 * RINGS + 1), radius = c - dot;
            float[] dotHsv = {0f, 0f, hsv[2]};
            paint.setStyle(Paint.Style.FILL);
            for (int r = 0; r <= RINGS; r++) {
                // Ring r has 6r dots and the centre has one, 127 in all. Saturation is r/6, so the
                // centre dot has saturation 0 and the rim is full, and every dot uses the current
                // brightness.
                int count = r == 0 ? 1 : 6 * r;
                for (int k = 0; k < count; k++) {
                    double angle = 2 * Math.PI * k / count;
                    dotHsv[0] = (float) Math.toDegrees(angle);
                    dotHsv[1] = (float) r / RINGS;
                    paint.setColor(Color.HSVToColor(dotHsv));
                    canvas.drawCircle(c + (float) (Math.cos(angle) * radius * r / RINGS),
                            c + (float) (Math.sin(angle) * radius * r / RINGS), dot * 0.8f, paint);
                }
            }
            double angle = Math.toRadians(hsv[0]);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dot / 4);
            // The marker is black on bright and white on dark colours so it stays visible. It sits
            // at the exact hue and saturation, not snapped to a dot.
            paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(c + (float) (Math.cos(angle) * radius * hsv[1]),
                    c + (float) (Math.sin(angle) * radius * hsv[1]), dot, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float c = getWidth() / 2f, radius = c - c / (2 * RINGS + 1);
            float dx = event.getX() - c, dy = event.getY() - c;
            // atan2 gives -180..180 degrees, and adding 360 and taking the remainder brings it
            // into 0..360, so -90 becomes 270. Screen y grows downward, which matches how onDraw
            // places the dots.
            hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            // Distance over the ring radius, capped at 1 so touches outside the wheel give full
            // saturation. With radius 120, a touch 60 px from the centre gives 0.5.
            hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
            onColorChanged();
            // Down, move and up all update the colour; returning true keeps the rest of the
            // gesture coming here.
            return true;
        }
    }
}
