// Stand-in for the Baidu location and map SDK (a device location fix, a map renderer, a geocoding server), which can't be had here: only what the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/** A plain view in the map's place: it shows the centre's coordinates and a dot for the user. */
public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xEF, 0xDC));
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        MapStatus status = map.getMapStatus();
        paint.setColor(Color.rgb(0xC0, 0x39, 0x2B));
        canvas.drawCircle(cx, cy, paint.getTextSize() / 2, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(String.format(Locale.US, "%.6f, %.6f", status.target.latitude,
                status.target.longitude), cx, cy + paint.getTextSize() * 2, paint);
    }
}
