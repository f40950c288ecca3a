/*
 * Stand-in for Google Maps' MapView (play-services-maps). The maps library is a renderer inside
 * Play services, a device program Robolectric does not have, so the real view stays blank and
 * never hands out its map. This view owns a GoogleMap stand-in and draws it plainly, with no map
 * tiles: a flat background, the markers at their Web Mercator screen positions for the camera,
 * and the open info window's title and snippet. A tap on a marker or on its open info window and a
 * long press on the map reach the GoogleMap's listeners as on a device.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapView extends FrameLayout {

    private static final int BACKGROUND = 0xFFE6EEE3;
    private static final int DEFAULT_MARKER = 0xFFE53935;

    private final GoogleMap map = new GoogleMap(this::invalidate);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final GestureDetector gestures;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                map.longClick(fromScreen(e.getX(), e.getY()));
            }
        });
    }

    // The lifecycle calls a host must forward. Nothing is loaded or kept between instances here
    // (the app sets the camera itself once the map is ready), so only onDestroy has work to do.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Drops map callbacks still waiting to be delivered. */
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Calls back with this view's map on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    private void tap(float x, float y) {
        List<Marker> markers = map.getMarkers();
        // Topmost first: later markers are drawn over earlier ones.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isInfoWindowShown() && infoWindowBounds(marker).contains(x, y)) {
                map.clickInfoWindow(marker);
                return;
            }
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (markerBounds(markers.get(i)).contains(x, y)) {
                map.clickMarker(markers.get(i));
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        for (Marker marker : map.getMarkers()) {
            RectF bounds = markerBounds(marker);
            Drawable icon = marker.getIcon() == null ? null : marker.getIcon().getDrawable(getContext());
            if (icon != null) {
                Rect rect = new Rect();
                bounds.round(rect);
                icon.setBounds(rect);
                icon.draw(canvas);
            } else {
                paint.setColor(DEFAULT_MARKER);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
            }
        }
        for (Marker marker : map.getMarkers()) {
            if (marker.isInfoWindowShown()) {
                RectF box = infoWindowBounds(marker);
                paint.setColor(Color.WHITE);
                canvas.drawRect(box, paint);
                paint.setColor(Color.BLACK);
                float line = paint.getFontSpacing();
                float pad = 8 * density;
                canvas.drawText(marker.getTitle(), box.left + pad, box.top + pad + line - paint.descent(), paint);
                if (marker.getSnippet() != null) {
                    canvas.drawText(marker.getSnippet(), box.left + pad, box.top + pad + 2 * line - paint.descent(), paint);
                }
            }
        }
    }

    /** Where the marker's image sits: centred above its point, like a pin. */
    private RectF markerBounds(Marker marker) {
        PointF point = toScreen(marker.getPosition());
        Drawable icon = marker.getIcon() == null ? null : marker.getIcon().getDrawable(getContext());
        float width = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 24 * density;
        float height = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 24 * density;
        return new RectF(point.x - width / 2, point.y - height, point.x + width / 2, point.y);
    }

    /** The open info window: a box above the marker holding its title and snippet. */
    private RectF infoWindowBounds(Marker marker) {
        RectF anchor = markerBounds(marker);
        float pad = 8 * density;
        float width = paint.measureText(marker.getTitle());
        if (marker.getSnippet() != null) {
            width = Math.max(width, paint.measureText(marker.getSnippet()));
        }
        float height = paint.getFontSpacing() * (marker.getSnippet() != null ? 2 : 1);
        return new RectF(anchor.centerX() - width / 2 - pad, anchor.top - height - 2 * pad,
                anchor.centerX() + width / 2 + pad, anchor.top);
    }

    // Web Mercator: the whole world is 256 dp wide at zoom 0 and doubles with each zoom level.

    private double worldSize() {
        return 256 * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private PointF toScreen(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize();
        return new PointF(
                (float) ((worldX(latLng.longitude) - worldX(camera.target.longitude)) * size + getWidth() / 2.0),
                (float) ((worldY(latLng.latitude) - worldY(camera.target.latitude)) * size + getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize();
        double worldX = worldX(camera.target.longitude) + (x - getWidth() / 2.0) / size;
        double worldY = worldY(camera.target.latitude) + (y - getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY)))), worldX * 360 - 180);
    }
}
