/*
 * Button that paints itself as a ticket: a filled shape in ticketColor with a rounded notch cut
 * into the middle of its right edge, plus a centred two-line white label, "SHOW" in one typeface
 * and "TICKET" in another. Coordinates are built in dp (pixels divided by density), and the canvas
 * is then scaled by density. setTicketColor parses a colour string and falls back to the app's
 * primary colour; onDraw reads the new value the next time it runs.
 */
package com.bravozo.consumer.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.bravozo.base.controls.FontTypefaceSpan;
import com.bravozo.base.utils.Fonts;
import com.bravozo.consumer.R;

public class ShowTicketButton extends Button {



    /**
     * Fully transparent, so the ticket shape stays invisible until setTicketColor is called.
     */
    int ticketColor = Color.TRANSPARENT;

    Context context;

    public ShowTicketButton(Context context) {
        this(context, null);
    }

    public ShowTicketButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowTicketButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float scale = getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.TRANSPARENT);
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -25f, getResources().getDisplayMetrics()), 1f);

        float w = getWidth();
        float h = getHeight();

        // deltaY sets where the notch leaves the right edge, 23 dp above and below the middle;
        // deltaX only places control points on the straight edge.
        float deltaX = 35;
        float deltaY = 23;

        float middlePoint = h/scale/2;

        // Ticket shape with a notch cut into the right edge, all in dp units like middlePoint
        Path path = new Path();
        path.moveTo(w/scale, 0);
        // Every point here has x = w/scale, so this segment is the straight right edge down to the
        // top of the notch.
        path.cubicTo(w/scale, 0, w/scale, middlePoint-deltaX, w/scale, middlePoint-deltaY);
        // Curves inward to a depth of 14 dp at the middle; e.g. a 120 px tall view at density 2
        // has middlePoint 30, so the notch spans 7 to 53 dp.
        path.cubicTo(w/scale-10, middlePoint-15, w/scale-14, middlePoint-8, w/scale-14, middlePoint);
        path.cubicTo(w/scale-14, middlePoint+8, w/scale-8, middlePoint+15, w/scale, middlePoint+deltaY);
        path.cubicTo(w/scale, middlePoint+deltaX, w/scale, h/scale, w/scale, h/scale);
        path.lineTo(0, h/scale);
        path.lineTo(0, 0);
        path.lineTo(w/scale, 0);
        path.close();

        canvas.scale(scale, scale);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ticketColor);
        canvas.drawPath(path, paint);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        SpannableString firstLine = new SpannableString("SHOW\n");
        Typeface clanProBold = Fonts.getTypeFace(context, 2);
        FontTypefaceSpan clanProTypefaceSpan = new FontTypefaceSpan(clanProBold);
        // The span covers all 5 characters of "SHOW\n", including the line break.
        firstLine.setSpan(clanProTypefaceSpan, 0, 5, 0);
        sb.append(firstLine);
        SpannableString secondLine = new SpannableString("TICKET");
        Typeface goudyBold = Fonts.getTypeFace(context, 3);
        FontTypefaceSpan goudyTypefaceSpan = new FontTypefaceSpan(goudyBold);
        secondLine.setSpan(goudyTypefaceSpan, 0, 6, 0);
        sb.append(secondLine);


        RectF textRectF = new RectF(0, 0, w/scale, h/scale);
        TextPaint tp = new TextPaint();
        tp.setColor(Color.WHITE);
        // 19 units on the scaled canvas, so the text is 19 dp on screen.
        tp.setTextSize(19);
        StaticLayout layout = new StaticLayout(sb, tp, (int) textRectF.width(), Layout.Alignment.ALIGN_CENTER, 1.1f, 0.0f, false);

        canvas.save();
        canvas.clipRect(textRectF);
        canvas.translate(textRectF.left, textRectF.top + (textRectF.height() - layout.getHeight()) / 2);
        layout.draw(canvas);
        canvas.restore();
    }

    public void setTicketColor(String ticketColor) {

        // Both null and any string that Color.parseColor rejects end with the primary colour from
        // resources.
        if(ticketColor != null){
            try{
                this.ticketColor = Color.parseColor(ticketColor);
            }catch (Exception e){
                this.ticketColor = ContextCompat.getColor(context, R.color.colorPrimary);
                e.printStackTrace();
            }
        }else{
            this.ticketColor = ContextCompat.getColor(context, R.color.colorPrimary);
        }
    }
}
