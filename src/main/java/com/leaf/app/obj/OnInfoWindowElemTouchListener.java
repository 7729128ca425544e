package com.leaf.app.obj;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a button inside a map info window (see MapWrapperLayout). It shows the
 * pressed state by redrawing the window, and calls onClickConfirmed when the finger is lifted on
 * the button.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    private final View view;
    private Marker marker;
    private boolean pressed = false;

    public OnInfoWindowElemTouchListener(View view) {
        this.view = view;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean inside = event.getX() >= 0 && event.getX() <= view.getWidth() && event.getY() >= 0 && event.getY() <= view.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inside) setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inside) setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                boolean click = pressed && inside;
                setPressed(false);
                if (click) onClickConfirmed(view, marker);
                return click;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        return false;
    }

    private void setPressed(boolean b) {
        if (pressed == b) return;
        pressed = b;
        view.setPressed(b);
        // The shown window is a picture of the view, so it is drawn again.
        if (marker != null) marker.showInfoWindow();
    }

    protected abstract void onClickConfirmed(View v, Marker marker);
}
