package cny.sency.com.senayancity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shake-to-open lucky dip: GiftActivity's screen and flow over the SessionMgr.backshake
 * background, where a strong shake of the phone does what a tap on the gift does. The voucher and
 * close buttons are GiftActivity's, so Home is told (or restarted) as after GiftActivity.
 */
public class Shaking extends GiftActivity implements SensorEventListener {

    /** Acceleration, in multiples of gravity, that counts as a shake. */
    private static final float SHAKE_THRESHOLD = 2.7f;
    private SensorManager sensorManager;
    private ImageView imagestand;
    private long lastShake = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagestand = findViewById(R.id.imageawal_id);
        Glide.with(getApplicationContext()).asBitmap().load(SessionMgr.backshake).into((ImageView) findViewById(R.id.imageback_id));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float gForce = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // One shake gives a burst of readings: act once a second, and only while the gift is
        // still closed (the tap handler hides it once the draw starts).
        if (gForce > SHAKE_THRESHOLD && now - lastShake > 1000 && imagestand.getVisibility() == View.VISIBLE) {
            lastShake = now;
            imagestand.performClick();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
