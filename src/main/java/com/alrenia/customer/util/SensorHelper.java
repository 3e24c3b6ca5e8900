/*
 * Rotates a map marker with the compass. The constructor fetches the SensorManager,
 * registerSensorListener subscribes this object to the orientation sensor, and setCurrentMarker
 * chooses which marker each reading turns. Readings that arrive before a marker is set are
 * ignored.
 */
package com.alrenia.customer.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the own-position marker with the phone's compass heading.
 */
public class SensorHelper implements SensorEventListener {
    private SensorManager sensorManager;
    private Marker marker;

    public SensorHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerSensorListener() {
        // values[0] of this sensor is the azimuth in degrees from north, running 0 to 360.
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // On devices without the sensor nothing is registered and the marker keeps its angle.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setCurrentMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For example, facing east gives values[0] = 90, so the marker is set to 270.
        if (marker != null) {
            // heading is clockwise from north, the marker angle counter-clockwise
            marker.setRotateAngle(360 - event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
