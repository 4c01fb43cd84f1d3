/*
 * Stand-in for the StickySwitch widget, which no registry here serves. Written from this app's
 * callers only: a plain two-sided control that shows its side as a word and a colour. A tap moves
 * it to the other side and tells the listener; setDirection only sets the side.
 */
package io.ghyeok.stickyswitch.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class StickySwitch extends TextView {

    public enum Direction {
        LEFT, RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setTextColor(Color.WHITE);
        show();
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        show();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setDirection(direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT);
        if (listener != null) {
            listener.onSelectedChange(direction, getText().toString());
        }
        return super.performClick();
    }

    private void show() {
        boolean right = direction == Direction.RIGHT;
        setText(right ? "ON" : "OFF");
        setGravity((right ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        setBackgroundColor(right ? Color.rgb(46, 125, 50) : Color.DKGRAY);
    }
}
