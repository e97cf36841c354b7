package com.braremex.listener;

public interface OnGestureListener {
	
	/**
     * Called when scaling of view is occurred.
     *
     * @param scaleFactor
     *            Scale factor of the scaling.
     * @param focusX
     *            X coordinate of the pivot point of the scaling.
     * @param focusY
     *            Y coordinate of the pivot point of the scaling.
     */
    void onScale(final float scaleFactor, final float focusX, final float focusY);

    /**
     * Called when dragging of view is occurred.
     *
     * @param vx
     *            Velocity of events in X axis direction.
     * @param vy
     *            Velocity of events in Y axis direction.
     */
    void onDrag(final float vx, final float vy);

    /**
     * Called when flinging of view is occurred.
     *
     * @param vx
     *            Velocity of events in X axis direction.
     * @param vy
     *            Velocity of events in Y axis direction.
     * @param vr
     *            Velocity of events in Z axis direction.
     */
    void onFling(final float vx, final float vy, final float vr, float foucstart);

}
