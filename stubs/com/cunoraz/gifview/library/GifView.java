/*
 * Stand-in for the GifView library, which no registry serves: a View that decodes a GIF resource
 * with android.graphics.Movie and draws it, looping while it plays.
 */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
    private Movie movie;
    private long start;
    private boolean playing;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(int resourceId) {
        movie = Movie.decodeStream(getResources().openRawResource(resourceId));
        requestLayout();
        invalidate();
    }

    public void play() {
        playing = true;
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) return;
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime(playing ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
        canvas.scale((float) getWidth() / Math.max(1, movie.width()), (float) getHeight() / Math.max(1, movie.height()));
        movie.draw(canvas, 0, 0);
        if (playing) postInvalidateOnAnimation();
    }
}
