/*
 * Draws a tuner gauge made of an arc of colored ticks, a needle and frequency labels, all sized
 * from the canvas. onInit and onCanvasReady create the paints and compute every point and radius.
 * onDrawCanvas then reads those values to draw the scale, the needle and the labels, in that
 * order. FrequencyListener callbacks store the reading and the target range, map the reading to
 * targetAngle and request a redraw. Each redraw moves currentAngle toward targetAngle with
 * smoothDamp and requests another redraw until the two are within 0.01 rad, so the needle glides
 * instead of jumping.
 */
package pl.weldevo.guitarstuner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.tuner.FrequencyListener;
import views.CanvasView;

import java.util.Locale;

import pl.weldevo.guitarstuner.serialized.Note;

public class GraphView extends CanvasView implements FrequencyListener
{
    private static final double SCREEN_CENTER = Math.PI / 2.0;
    // Angle between two neighbouring ticks of the scale
    private static final double TICK_STEP = 0.020943951023931956;
    /**
     * Passed to smoothDamp as smoothTime; a larger value makes the needle slower.
     */
    private static final float SMOOTH_TIME = 0.33f;

    private final static int FULL_RED = 255;
    private final static int FULL_GREEN = 255;
    private final static int FULL_BLUE = 0;

    /**
     * Static, so every GraphView instance shares one needle velocity; only smoothDamp reads and
     * writes it.
     */
    private static float dampingVelocity;

    /**
     * These are radii in pixels, set by layoutPoints. Major ticks run from labelRadius out to
     * tickOuter, and minor ticks from minorTickInner out to tickOuter.
     */
    private double tickOuter;
    private double minorTickInner;
    private double labelRadius;
    /**
     * These are defaults until the first onTargetNoteChanged; lowFrequency maps to the π/6 end of
     * the scale and highFrequency to the 5π/6 end.
     */
    private double lowFrequency = 80.06;
    private double frequency = 82.41;
    private double targetFrequency = 82.41;
    private double highFrequency = 84.82;
    private float freqLabelWidth;
    private float centsDotWidth;
    private float labelTextSize = 15f;
    private float centsTextSize;
    private float knobRadius;
    private double needleLength;
    private Paint tickPaint;
    private Paint textPaint;
    private String targetNoteName = "A4";

    /**
     * Angles are in radians, and π/2 is the middle of the scale; drawNeedle moves currentAngle
     * toward targetAngle.
     */
    float targetAngle = (float) SCREEN_CENTER;
    float currentAngle = targetAngle;
    private Vector2 baseLabelPoint;
    private Vector2 center;
    private Vector2 highCentsLabelPoint;
    private Vector2 lowCentsLabelPoint;
    private Vector2 targetLabelPoint;
    private Vector2 noteLabelPoint;
    private Vector2 tickOrigin;

    public GraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * textPaint is right-aligned, so shifting x by half the measured width centers the text on x.
     */
    private void drawCenteredText(Canvas canvas, String text, float x, float y, Paint paint)
    {
        float len = paint.measureText(text);
        drawTextAt(canvas, text, x, y, paint, len / 2);
    }

    /**
     * A running index that is a multiple of ten gives a thick tick starting further in. The method
     * returns the index plus one so the caller can chain calls.
     */
    private int drawTick(Canvas canvas, double angleInRadians, int tick)
    {
        Vector2 tickInner;
        Vector2 tickOuter;

        if (tick % 10 == 0) {
            tickPaint.setStrokeWidth(6f);
            tickInner = Vector2.rotate(angleInRadians, tickOrigin, labelRadius);
            tickOuter = Vector2.rotate(angleInRadians, tickOrigin, this.tickOuter);
        } else {
            tickPaint.setStrokeWidth(2f);
            tickInner = Vector2.rotate(angleInRadians, tickOrigin, minorTickInner);
            tickOuter = Vector2.rotate(angleInRadians, tickOrigin, this.tickOuter);
        }

        // The color comes from the incremented index, so the tick at index 0 takes the color for
        // index 1.
        tick++;
        setTickColor(tick);

        canvas.drawLine((float) tickInner.x, (float) tickInner.y, (float) tickOuter.x, (float) tickOuter.y, tickPaint);
        return tick;
    }

    private void drawTextAt(Canvas canvas, String text, float x, float y, Paint paint, float offset)
    {
        canvas.drawText(text, x + offset, y, paint);
    }

    private void drawLabels(Canvas canvas)
    {
        textPaint.setTextSize(centsTextSize);
        textPaint.setStyle(Paint.Style.FILL);

        // The range ends are rotated by -60° and 60° to follow the arc at its π/6 and 5π/6 ends.
        // Offsetting by the width of ".00" makes each value's decimal point start at its anchor.
        String str = String.format(Locale.US, "%.2f", lowFrequency);
        drawRotatedText(canvas, str, (float) lowCentsLabelPoint.x, (float) lowCentsLabelPoint.y, -60f, textPaint);

        str = String.format(Locale.US, "%.2f", highFrequency);
        drawRotatedText(canvas, str, (float) highCentsLabelPoint.x, (float) highCentsLabelPoint.y, 60f, textPaint);

        textPaint.setTextSize(labelTextSize);
        str = String.format(Locale.US, "%.2f Hz", targetFrequency);
        // Offsetting by the width of "00 Hz" makes the right-aligned text end that far right of
        // the anchor, so both Hz labels line up at the decimal point.
        drawTextAt(canvas, str, (float) targetLabelPoint.x, (float) targetLabelPoint.y, textPaint, freqLabelWidth);

        str = String.format(Locale.US, "%.2f Hz", frequency);
        drawTextAt(canvas, str, (float) baseLabelPoint.x, (float) baseLabelPoint.y, textPaint, freqLabelWidth);

        drawCenteredText(canvas, targetNoteName, (float) noteLabelPoint.x, (float) noteLabelPoint.y, textPaint);

        textPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Every value scales with canvas width except the pivot's height, which is 0.82 of the canvas
     * height. For example, a 600 px wide canvas gives a 20 px knob, a 258 px needle and ticks
     * reaching 282 px.
     */
    private void layoutPoints()
    {
        knobRadius = getCanvasWidth() / 30f;
        needleLength = getCanvasWidth() * 0.43f;
        center = Vector2.create(getCanvasWidth() / 2.0f, getCanvasHeight() * 0.82f);
        tickOrigin = Vector2.create(getCanvasWidth() / 2.0f - 3, getCanvasHeight() * 0.82f);
        labelRadius = getCanvasWidth() * 0.41f;
        minorTickInner = getCanvasWidth() * 0.44f;
        tickOuter = getCanvasWidth() * 0.47f;
    }

    /**
     * Uses center and tickOuter from layoutPoints and measures with textPaint, so it must run
     * after both are set.
     */
    private void layoutFrequencyLabels()
    {
        labelTextSize = getCanvasHeight() / 12f;
        textPaint.setTextSize(labelTextSize);
        freqLabelWidth = textPaint.measureText("00 Hz");

        float padding = labelTextSize / 2;
        // The target label sits along π/2, half a text height past the tick ends. The reading
        // label goes below it at 0.94 of the height, and the note name goes 1.2 text heights above
        // the target label.
        targetLabelPoint = Vector2.rotate(Math.PI / 2.0, center, tickOuter + padding);
        baseLabelPoint = Vector2.create(targetLabelPoint.x, getCanvasHeight() * 0.94f);
        noteLabelPoint = Vector2.create(targetLabelPoint.x, targetLabelPoint.y - labelTextSize * 1.2f);
    }

    private void initTextPaint()
    {
        textPaint = new Paint();

        textPaint.setColor(Color.WHITE);
        textPaint.setStrokeWidth(3);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * End labels use a smaller text, 1/20 of the height, placed at the angles frequencyToAngle
     * gives lowFrequency (π/6) and highFrequency (5π/6).
     */
    private void layoutCentsLabels()
    {
        centsTextSize = getCanvasHeight() / 20f;
        textPaint.setTextSize(centsTextSize);
        centsDotWidth = textPaint.measureText(".00");

        float padding = centsTextSize / 3f;
        lowCentsLabelPoint = Vector2.rotate(Math.PI / 6.0, center, tickOuter + padding);
        highCentsLabelPoint = Vector2.rotate(5 * Math.PI / 6.0, center, tickOuter + padding);
    }

    private void layoutAll()
    {
        layoutFrequencyLabels();
        layoutCentsLabels();
    }

    /**
     * Below 10, red rises by 33 and green falls by 5 per index: 1 gives (33,250,0) and 9 gives
     * (255,210,0). From 10 on, red is full and green falls by 4: 10 gives (255,182,0) and 50 gives
     * (255,22,0).
     */
    private void setTickColor(int index)
    {
        if (index < 10) {
            tickPaint.setColor(Color.rgb(Math.min(FULL_RED, index * 33), FULL_GREEN - index * 5, FULL_BLUE));
        } else {
            tickPaint.setColor(Color.rgb(FULL_RED, 222 - index * 4, FULL_BLUE));
        }
    }

    // Critically damped smoothing of current towards target, limited to maxSpeed
    private static float smoothDamp(float current, float target, float smoothTime, float maxSpeed, float deltaTime)
    {
        // The floor avoids dividing by zero, and omega sets how quickly the spring closes the gap.
        smoothTime = Math.max(0.0001f, smoothTime);
        float omega = 2f / smoothTime;

        float x = omega * deltaTime;
        // This polynomial approximates e^(-x). With smoothTime 0.33 and deltaTime 0.05, omega is
        // about 6.06, x is about 0.303 and exp is about 0.739.
        float exp = 1f / (1f + x + 0.48f * x * x + 0.235f * x * x * x);
        float change = current - target;

        // Limits the gap handled in one call to maxSpeed times smoothTime, about 0.207 rad for the
        // needle, so a large jump is covered over several frames.
        float maxChange = maxSpeed * smoothTime;
        float originalTo = target;
        if (change <= -maxChange)
        {
            change = -maxChange;
        }
        else if (change >= maxChange)
        {
            change = maxChange;
        }

        target = current - change;
        float temp = (dampingVelocity + omega * change) * deltaTime;
        dampingVelocity = (dampingVelocity - omega * temp) * exp;
        float output = target + (change + temp) * exp;

        // If the output has passed the target in the direction of travel, it snaps to the target,
        // and the velocity becomes zero because output equals originalTo.
        if ((originalTo-current > 0) == (output > originalTo))
        {
            output = originalTo;
            dampingVelocity = (output - originalTo) / deltaTime;
        }

        return output;
    }

    @Override
    protected void onDrawCanvas(Canvas canvas)
    {
        // Ticks are drawn first so the needle and labels draw over them.
        drawScale(canvas);
        drawNeedle(canvas);
        drawLabels(canvas);
    }

    @Override
    protected void onInit(AttributeSet attrs)
    {
        setBackgroundColor(Color.TRANSPARENT);
        // Color and width are set on tickPaint for each tick in drawTick.
        tickPaint = new Paint();
    }

    @Override
    protected void onCanvasReady()
    {
        // Order matters here: the layouts measure text with textPaint, and layoutAll needs center
        // and tickOuter from layoutPoints.
        initTextPaint();
        layoutPoints();
        layoutAll();
    }

    /**
     * Maps lowFrequency..highFrequency linearly onto π/6..5π/6 and clamps at both ends. For
     * example, 82.41 in 80.06..84.82 gives (2.35/4.76)·2.094 + 0.524, about 1.558 rad, just short
     * of π/2.
     */
    double frequencyToAngle(double freq)
    {
        double angle = (freq - lowFrequency) / (highFrequency - lowFrequency);
        angle = angle * 2.0943951023931957 + Math.PI / 6.0;

        double min = Math.PI / 6.0;
        double max = 5 * Math.PI / 6.0;
        if (angle < min) {
            return min;
        } else if (angle > max) {
            return max;
        }
        return angle;
    }

    public void drawNeedle(Canvas canvas)
    {
        // Each call advances smoothDamp by a fixed 0.05 s, whatever time actually passed, and
        // requests another frame until the needle is within 0.01 rad of the target.
        if (Math.abs(currentAngle - targetAngle) > 0.01f)
        {
            currentAngle = smoothDamp(currentAngle, targetAngle, SMOOTH_TIME, 0.62831855f, 0.05f);
            postInvalidate();
        }

        textPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle((float) center.x, (float) center.y, knobRadius / 2f, textPaint);
        textPaint.setStyle(Paint.Style.STROKE);

        canvas.drawCircle((float) center.x, (float) center.y, knobRadius, textPaint);

        Vector2 tip = Vector2.rotate(currentAngle, center, needleLength);
        canvas.drawLine((float) center.x, (float) center.y, (float) tip.x + 3, (float) tip.y, textPaint);
    }

    public void drawScale(Canvas canvas)
    {
        tickPaint.setColor(Color.rgb(255, 194, 0));
        tickPaint.setStrokeWidth(2);
        tickPaint.setTextSize(labelTextSize);
        tickPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int tick = 0;
        // Each loop draws outward from the center and runs one step past its end angle so
        // floating-point drift does not drop the last tick. Both loops start at the center with
        // tick reset to 0, so major ticks fall at the same offsets on each side.
        for (double angle = SCREEN_CENTER; angle <= 5 * Math.PI / 6.0 + TICK_STEP; angle += TICK_STEP)
        {
            tick = drawTick(canvas, angle, tick);
        }

        tick = 0;
        for (double angle = SCREEN_CENTER; angle >= Math.PI / 6.0 - TICK_STEP; angle -= TICK_STEP)
        {
            tick = drawTick(canvas, angle, tick);
        }

    }

    public void drawRotatedText(Canvas canvas, String text, float x, float y, float angleInDegrees, Paint paint)
    {
        // Rotates the canvas about the anchor, then restores it so the rotation does not carry
        // into later drawing.
        canvas.save();
        canvas.rotate(angleInDegrees, x, y);
        drawTextAt(canvas, text, x, y, paint, centsDotWidth);
        canvas.restore();
    }

    @Override
    public void onFrequencyChanged(double frequency)
    {
        // The gate tests the stored target frequency, not the new reading. A reading outside the
        // range still lands on the scale because frequencyToAngle clamps it.
        if (26 <= targetFrequency && targetFrequency <= 12544)
        {
            this.frequency = frequency;
            targetAngle = (float) frequencyToAngle(frequency);
            postInvalidate();
        }
    }

    @Override
    public void onTargetNoteChanged(double lowFrequency, double targetFrequency, double highFrequency, String targetNoteName, Note note)
    {
        if (26 <= targetFrequency && targetFrequency <= 12544)
        {
            this.lowFrequency = lowFrequency;
            this.targetFrequency = targetFrequency;
            this.highFrequency = highFrequency;
            this.targetNoteName = targetNoteName;

            // Re-aims the needle from the last reading against the new range, so the needle moves
            // without waiting for a new reading.
            targetAngle = (float) frequencyToAngle(frequency);
            postInvalidate();
        }
    }
}
