// Stand-in for MagicIndicator (hackware1993): two dots under the titles joined by a curved neck,
// the trailing dot shrinking as the leading one grows; colours cycle per page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

public class BezierPagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final AccelerateInterpolator accelerate = new AccelerateInterpolator();
    private final DecelerateInterpolator decelerate = new DecelerateInterpolator();
    private final float maxRadius;
    private final float minRadius;
    private float leftX, leftRadius, rightX, rightRadius;
    private List<Integer> colors;
    private List<PositionData> positions;

    public BezierPagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        maxRadius = 3.5f * density;
        minRadius = 2f * density;
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - maxRadius - 1.5f * getResources().getDisplayMetrics().density;
        canvas.drawCircle(leftX, y, leftRadius, paint);
        canvas.drawCircle(rightX, y, rightRadius, paint);
        float middle = (leftX + rightX) / 2;
        path.reset();
        path.moveTo(rightX, y);
        path.lineTo(rightX, y - rightRadius);
        path.quadTo(middle, y, leftX, y - leftRadius);
        path.lineTo(leftX, y + leftRadius);
        path.quadTo(middle, y, rightX, y + rightRadius);
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) return;
        PositionData current = positions.get(Math.min(position, positions.size() - 1));
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        float distance = next.centerX() - current.centerX();
        float fast = decelerate.getInterpolation(positionOffset);
        float slow = accelerate.getInterpolation(positionOffset);
        leftX = current.centerX() + distance * slow;
        rightX = current.centerX() + distance * fast;
        leftRadius = maxRadius + (minRadius - maxRadius) * fast;
        rightRadius = minRadius + (maxRadius - minRadius) * slow;
        if (colors != null && !colors.isEmpty()) {
            int from = colors.get(position % colors.size());
            int to = colors.get((position + 1) % colors.size());
            paint.setColor(ColorUtils.blendARGB(from, to, positionOffset));
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }
}
