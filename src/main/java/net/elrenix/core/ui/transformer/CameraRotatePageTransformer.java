/*
 * Page transformer that turns each page about its Y axis from its top centre by up to 30 degrees
 * per unit of position, and shifts it sideways by how far a Camera projection moves the page's
 * bottom-right corner.
 */
package net.elrenix.core.ui.transformer;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 使用 Camera 绕 Y 轴旋转页面
 */
public class CameraRotatePageTransformer implements ViewPager.PageTransformer {
    /**
     * Shared by every instance and reset on each call, so calls must not overlap across threads.
     */
    private static final Matrix matrix = new Matrix();
    private static final Camera camera = new Camera();
    private static final float[] mapPoints = new float[2];

    private float computeCameraOffset(float degress, int width, int height) {
        matrix.reset();
        camera.save();
        camera.rotateY(Math.abs(degress));
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-width * 0.5f, -height * 0.5f);
        matrix.postTranslate(width * 0.5f, height * 0.5f);
        mapPoints[0] = width;
        mapPoints[1] = height;
        matrix.mapPoints(mapPoints);
        // The offset is the width minus the corner's projected x, negated when the angle is not
        // positive.
        return (width - mapPoints[0]) * (degress > 0.0f ? 1.0f : -1.0f);
    }

    @Override
    public void transformPage(View view, float position) {
        // Position -0.5 gives 15 degrees and position 1 gives -30, so pages on either side turn
        // opposite ways.
        float degress = 30.0f * (position < 0.0f ? 1 : -1) * Math.abs(position);
        view.setTranslationX(computeCameraOffset(degress, view.getWidth(), view.getHeight()));
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(0.0f);
        view.setRotationY(degress);
    }
}
