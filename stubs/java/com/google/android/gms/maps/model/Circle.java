// Stand-in for Google Maps' Circle: a circle the map keeps, whose centre and visibility can change.
package com.google.android.gms.maps.model;

public final class Circle {
    private LatLng center;
    private final double radius;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
