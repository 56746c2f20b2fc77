/*
 * Base for motion-sensor tests. A subclass supplies the sensor type and a completion percentage.
 * setup builds a 20-sample averager and a zeroed last value for each axis, then registers a
 * listener at the fastest rate. Each sensor event passes through setSensorValues, which updates
 * both maps under the object's lock. The synchronized getters return copies of the averages or the
 * latest raw values. Observers get the averages only when notifyAverageObservers is called, and
 * teardown unregisters the listener.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.utils.ValueAverager;
import com.raltevex.prodiagnosticscore.visualcontrol.MotionSensorTestActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MotionSensorBaseTest extends Test
{
	/**
	 * Number of samples each ValueAverager is constructed with, one averager per axis.
	 */
	public static final int NB_OF_SAMPLE_TO_AVERAGE = 20;
	private SensorEventListener sensorListener;
	private Sensor sensor;
	private Map<Axis, ValueAverager> averagers;
	private Map<Axis, Float> lastValues;
	private List<AverageObserver> averageObservers;

	/**
	 * Each axis pairs a lowercase name with its index into SensorEvent.values, so X reads
	 * values[0], Y values[1] and Z values[2].
	 */
	public enum Axis
	{
		X ("x", 0),
		Y ("y", 1),
		Z ("z", 2);

		private String value;
		private int index;
		Axis(String value, int index){this.value = value; this.index = index;}
		public String getValue(){return value;}
		public int getIndex() {return index;}
		public static Axis fromString(String value)
		{
			// X is the fallback, so an unmatched name returns X instead of null. For example, "z"
			// gives Z, but "w" or null gives X.
			Axis accuracyEnum = X;
			for (Axis axis : Axis.values())
			{
				if (axis.getValue().equals(value))
				{
					accuracyEnum = axis;
					break;
				}
			}
			return accuracyEnum;
		}
	}

	public abstract int getSensorType ();

	public interface AverageObserver
	{
		void updateAverageValues(Map<Axis, Float> values);
	}



	@Override
	public void init()
	{
		super.init();
		// The observer list is built in init, not setup, so registered observers are kept across
		// setup and teardown cycles.
		averageObservers = new ArrayList<AverageObserver>();
	}

	@Override
	public Class<? extends TestActivity> getActivityClass()
	{
		return MotionSensorTestActivity.class;
	}

	@Override
	public void setup()
	{
		super.setup();
		// The averagers are rebuilt on every setup, so samples from an earlier run are dropped.
		averagers = new HashMap<Axis, ValueAverager>();
		averagers.put(Axis.X, new ValueAverager(NB_OF_SAMPLE_TO_AVERAGE));
		averagers.put(Axis.Y, new ValueAverager(NB_OF_SAMPLE_TO_AVERAGE));
		averagers.put(Axis.Z, new ValueAverager(NB_OF_SAMPLE_TO_AVERAGE));

		lastValues = new HashMap<Axis, Float>();
		lastValues.put(Axis.X, 0.0f);
		lastValues.put(Axis.Y, 0.0f);
		lastValues.put(Axis.Z, 0.0f);

		SensorManager smgr = (SensorManager) getContext().getSystemService(Service.SENSOR_SERVICE);
		// With no sensor manager, only an error is logged; no result is set and no listener is
		// registered.
		if (smgr == null)
		{
			// no sensor manager available
			logger.log(Logger.Level.ERROR, "Sensor manager is null");
		}
		else
		{
			// The assignment stores the sensor even when it is null. When no default sensor exists
			// for the type, the test fails right away.
			if ((sensor = smgr.getDefaultSensor(getSensorType())) == null)
			{
				// Failed to open sensor
				setResults(getContext().getString(R.string.spatial_sensor_test_open_fail));
				setSystemResult(TestResult.TestExecutionResult.FAIL);
			}
			else
			{
				sensorListener = new SensorEventListener()
				{
					@Override
					public void onSensorChanged(SensorEvent event)
					{
						// Events arrive on the sensor callback thread. setSensorValues is
						// synchronized, which keeps writes and reads from overlapping.
						setSensorValues(event.values);
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy)
					{
					}
				};
				smgr.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
			}
		}
	}

	@Override
	public void teardown()
	{
		SensorManager smgr = (SensorManager) getContext().getSystemService(Service.SENSOR_SERVICE);
		if (smgr != null)
		{
			smgr.unregisterListener(sensorListener);
		}
	}

	public synchronized void setSensorValues(float[] values)
	{
		// Reads indexes 0 to 2, so each event must carry at least three values. Each averager and
		// its last value are updated under the same lock.
		averagers.get(Axis.X).insertValue(values[Axis.X.getIndex()]);
		lastValues.put(Axis.X, values[Axis.X.getIndex()]);
		averagers.get(Axis.Y).insertValue(values[Axis.Y.getIndex()]);
		lastValues.put(Axis.Y, values[Axis.Y.getIndex()]);
		averagers.get(Axis.Z).insertValue(values[Axis.Z.getIndex()]);
		lastValues.put(Axis.Z, values[Axis.Z.getIndex()]);
	}

	public synchronized Map<Axis, Float> getSensorAverageValues()
	{
		// A new map is returned, so later sensor events do not change a snapshot the caller
		// already holds.
		Map<Axis, Float> sensorValues = new HashMap<Axis, Float>();
		sensorValues.put(Axis.X, averagers.get(Axis.X).getAverage());
		sensorValues.put(Axis.Y, averagers.get(Axis.Y).getAverage());
		sensorValues.put(Axis.Z, averagers.get(Axis.Z).getAverage());

		return sensorValues;
	}

	/**
	 * Return the last values read. No averaging indictes more realtime activity of the sensor itself.
	 * @return The last values read
	 */
	public synchronized Map<Axis, Float> getSensorLastValues()
	{
		Map<Axis, Float> sensorValues = new HashMap<Axis, Float>();
		// These are the raw values from the most recent event. Before any event arrives, each axis
		// reads 0.0.
		sensorValues.put(Axis.X, lastValues.get(Axis.X));
		sensorValues.put(Axis.Y, lastValues.get(Axis.Y));
		sensorValues.put(Axis.Z, lastValues.get(Axis.Z));

		return sensorValues;
	}

	public abstract float getPercentageCompleted();

	public void addAverageObserver(AverageObserver averageObserver)
	{
		// Duplicate registrations, matched with equals, are ignored, so each observer is notified
		// at most once per call.
		if (!averageObservers.contains(averageObserver))
		{
			averageObservers.add(averageObserver);
		}
	}

	public void removeAverageObserver(AverageObserver averageObserver)
	{
		averageObservers.remove(averageObserver);
	}

	public void notifyAverageObservers()
	{
		// One snapshot is taken so that every observer sees the same averages. The callbacks run
		// on whichever thread calls this method.
		Map<Axis, Float> values = getSensorAverageValues();
		for (AverageObserver averageObserver : averageObservers)
		{
			averageObserver.updateAverageValues(values);
		}
	}

	public float getMaximumRange()
	{
		// Requires that setup found a sensor, because sensor stays null otherwise.
		return sensor.getMaximumRange();
	}

	public Sensor getSpatialSensor()
	{
		return sensor;
	}



}
