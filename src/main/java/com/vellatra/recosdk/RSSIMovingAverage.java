package com.vellatra.recosdk;

// Moving average of the last five RSSI samples, computed in milliwatts.
public final class RSSIMovingAverage 
{
	/**
	 * The last samples in milliwatts
	 */
	private double[] samples;

	/**
	 * The index where the next sample is written
	 */
	private int index;
	
	protected RSSIMovingAverage() {
		samples = new double[5];
		clear();
	}

	private void clear() {
		for (int i=0;i<5;i++) {
			samples[i] = 0.0f;
		}
		index = 0;
	}
	
	protected final int addSample(int rssi) {

		// After five samples the index wraps and overwrites the oldest one.
		samples[index++] = RECOUtils.dbmToMw(rssi);
		if (index >= 5) {
			index %= 5;
		}

		// 0이 아닌 것만 더해서 평균을 구함.
		double sum = 0.0f;
		int count = 0;

		for (int i = 0; i < samples.length; i++) {
			if (samples[i] != 0.0f) {
				sum += samples[i];
				count++;
			}
		}
		// Empty slots stay 0, so early calls average fewer than five samples. Averaging in
		// milliwatts: -60 and -70 dBm give 1e-6 and 1e-7 mW, a mean of 5.5e-7 and -63 dBm.
		return RECOUtils.mwToDbm(sum / count);
	}
}
