/*
 * Turns accelerometer readings into engine messages. startListening takes the first accelerometer
 * the SensorManager reports and registers a listener at game rate. The listener packs each x, y, z
 * reading into an AndroidMsgItem and queues it on the AndroidMsgHandler singleton. stopListening
 * unregisters the listener, and mAccelActive gates both starting and event forwarding.
 */
package com.tortatia;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/**
 * Listens to the accelerometer and sends its events to the message handler.
 */
public class AndroidAccel {
	
	/**
	 * mAccelAvailable tells stopListening whether to unregister; mAccelActive keeps startListening
	 * from registering twice.
	 */
	private boolean mAccelAvailable = false;
	private boolean mAccelActive = false;
	private SensorManager mSensorManager;
	private static AndroidDriver mActivity;
	
	private static Sensor mSensor;
	
	public AndroidAccel (AndroidDriver activity) {
		mActivity = activity;
		mAccelAvailable = false;
		mSensorManager = (SensorManager)mActivity.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public boolean isAccelActive() {
		return mAccelActive;
	}
	
	public void startListening() {
		if ( !mAccelActive ) {
			List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			
			int numSensors = sensors.size();
			if ( numSensors > 0 ) {
				//use the first one.
                mSensor = sensors.get(0);
            	
                // A failed registration is only logged; both flags below are still set.
                if ( !mSensorManager.registerListener(_sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME ) ) {
                IonLog.i("Could not register accel!"); }
                mAccelAvailable = true;
                mAccelActive=true;
			}
			else {
				mAccelAvailable=false;
			}
		}
	}
	
	public void stopListening() {
		// Any exception from unregistering is swallowed, so the flags are reset in every case.
		try {
        	if (mAccelAvailable && _sensorEventListener!= null)
        	{mSensorManager.unregisterListener(_sensorEventListener); }
        } catch(Exception e) { }
        mAccelAvailable = false;
        mAccelActive=false;
	}
	
	private SensorEventListener _sensorEventListener = new SensorEventListener()
    { 
       public void onAccuracyChanged(Sensor sensor, int accuracy)
       { } 

       public void onSensorChanged(SensorEvent event)
       {
          float x = event.values[0]; 
          float y = event.values[1]; 
          float z = event.values[2];
          // Readings are dropped until the native side reports it is initialized, and while
          // listening is off.
          if ( (AndroidDriver.nativeIsInitialized()) && mAccelActive )
          {
        	  AndroidMsgItem renderMsg = new AndroidMsgItem(null);
        	  renderMsg.setAs_AccelerometerEvent(x, y, z);
        	  AndroidMsgHandler.getInstance().addMessage(renderMsg);
          }
       }
    };
}
