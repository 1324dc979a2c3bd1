/*
 * Button that paints itself as a filled grey circle with the centred two-line label "USE" / "NOW"
 * in white. All drawing happens in onDraw after the normal button drawing. Sizes are converted
 * from pixels to dp by dividing by screen density, then the canvas is scaled by that density so
 * the dp values land back on pixels. The circle's diameter follows the view width, and the text is
 * clipped to a square inset inside it.
 */
package com.bravozo.consumer.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.bravozo.base.utils.Fonts;

public class ActivateTicketButton extends Button {

    /**
     * Kept for the font lookup in onDraw.
     */
    Context context;

    public ActivateTicketButton(Context context) {
        this(context, null);
    }

    public ActivateTicketButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivateTicketButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float scale = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.TRANSPARENT);
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -25f, getResources().getDisplayMetrics()), 1f);

        float width = getWidth();
        float height = getHeight();
        // Diameter in dp; e.g. width 240 px at density 3 gives 80, which is drawn as 240 px after
        // canvas.scale.
        float outsideCircleSize = width/scale;
        int argb = Color.argb(255, 141, 141, 141);

        RectF outsideRectF = new RectF(0, 0, outsideCircleSize, outsideCircleSize);

        Path outsideCircle = new Path();
        outsideCircle.reset();
        outsideCircle.addOval(outsideRectF, Path.Direction.CW);

        canvas.scale(scale, scale);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(argb);
        canvas.drawPath(outsideCircle, paint);

        // Text area is the circle's bounding square inset by 4 on every side
        RectF textRectF = new RectF(0, 0, outsideCircleSize, height/scale);
        float textRectEnd = outsideCircleSize - 4f;
        // With an 80 dp circle this gives the square 4..76, so the text wraps within 72 dp.
        textRectF.set(4f, 4f, textRectEnd, textRectEnd);

        TextPaint textPaint = new TextPaint();
        textPaint.reset();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Fonts.getTypeFace(context, 5));
        textPaint.setTextSize(18);
        StaticLayout layout = new StaticLayout("USE\nNOW", textPaint, (int) textRectF.width(), Layout.Alignment.ALIGN_CENTER, 1.1f, 0.0f, false);

        canvas.save();
        canvas.clipRect(textRectF);
        // Shifts down by half the spare height so the laid-out lines sit vertically centred in the
        // square.
        canvas.translate(textRectF.left, textRectF.top + (textRectF.height() - layout.getHeight()) / 2);
        layout.draw(canvas);
        canvas.restore();
    }
}
