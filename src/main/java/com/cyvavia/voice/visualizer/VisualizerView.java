/*
 * Paints the latest waveform as connected line segments across the whole view, centred vertically.
 * updateVisualizer stores the array and invalidates, and onDraw turns n samples into n-1 segments
 * in a reused point buffer.
 */
package com.cyvavia.voice.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform bytes (unsigned 8-bit samples) handed to updateVisualizer as a line.
 */
public class VisualizerView extends View {

    private byte[] mBytes;
    /**
     * Reused between frames and reallocated only when too small, holding four floats per segment.
     */
    private float[] mPoints;
    private final Paint mForePaint = new Paint();

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mForePaint.setStrokeWidth(2f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.rgb(21, 101, 192));
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null || mBytes.length < 2)
            return;
        if (mPoints == null || mPoints.length < mBytes.length * 4)
            mPoints = new float[mBytes.length * 4];
        float width = getWidth();
        float half = getHeight() / 2f;
        for (int i = 0; i < mBytes.length - 1; i++) {
            mPoints[i * 4] = width * i / (mBytes.length - 1);
            // Adding 128 and casting back flips the sign bit to centre the unsigned sample. 128
            // maps to 0 and the mid line, 0 maps to -128 and the top, and 255 maps to 127, just
            // above the bottom.
            mPoints[i * 4 + 1] = half + ((byte) (mBytes[i] + 128)) * half / 128;
            mPoints[i * 4 + 2] = width * (i + 1) / (mBytes.length - 1);
            mPoints[i * 4 + 3] = half + ((byte) (mBytes[i + 1] + 128)) * half / 128;
        }
        canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mForePaint);
    }
}
