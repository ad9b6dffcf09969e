// Stand-in for the android-wheel picker (kankan.wheel.widget), which no registry serves: only what the app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of numbers: the current item sits in the middle of five visible rows, and
 * dragging up or down turns the wheel one item per row height, telling the changing listeners.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private NumericWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private boolean drawShadows = true;
    private Drawable background;
    private Drawable foreground;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private float lastY;
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        itemHeight = (int) (36 * density);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public NumericWheelAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes wrap on a cyclic wheel and are ignored on others. */
    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                l.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void setWheelBackground(int resource) {
        background = getResources().getDrawable(resource);
        invalidate();
    }

    public void setWheelForeground(int resource) {
        foreground = getResources().getDrawable(resource);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) textPaint.measureText("00000"), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (background != null) {
            background.setBounds(0, 0, w, h);
            background.draw(canvas);
        }
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int center = h / 2;
        float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            if (index < 0 || index >= count) {
                continue;
            }
            float y = center + i * itemHeight + offset - baseline;
            // Rows other than the centre one are only faded by alpha 120 here. The android-wheel
            // WheelView instead draws gradient shadows over the top and bottom of the wheel when
            // shadows are on.
            textPaint.setAlpha(drawShadows && i != 0 ? 120 : 255);
            canvas.drawText(adapter.getItemText(index), w / 2f, y, textPaint);
        }
        if (foreground != null) {
            foreground.setBounds(0, center - itemHeight / 2, w, center + itemHeight / 2);
            foreground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
            offset += event.getY() - lastY;
            lastY = event.getY();
            // Each half row of drag turns one item and moves offset back by a row height. For
            // example, with itemHeight 36 a drag of 40 down turns once and leaves offset 4.
            // canTurn stops the turning at the ends of a non-cyclic wheel.
            while (offset > itemHeight / 2f && canTurn(-1)) {
                offset -= itemHeight;
                setCurrentItem(currentItem - 1);
            }
            while (offset < -itemHeight / 2f && canTurn(1)) {
                offset += itemHeight;
                setCurrentItem(currentItem + 1);
            }
            invalidate();
            return true;
        // Up, cancel and any other action drop the part-row offset at once. The android-wheel
        // WheelView instead flings and animates the wheel to settle on an item.
        default:
            offset = 0;
            invalidate();
            return true;
        }
    }

    private boolean canTurn(int step) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int next = currentItem + step;
        return count > 0 && (cyclic || (next >= 0 && next < count));
    }
}
