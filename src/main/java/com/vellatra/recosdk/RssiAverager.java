/*
 * Averages the last five RSSI readings in linear milliwatts rather than dBm, keeping them in a
 * ring buffer and converting the mean back to dBm.
 */
package com.vellatra.recosdk;

public class RssiAverager {

    private double[] values = new double[5];
    private int index;

    protected RssiAverager() {
        reset();
    }

    private void reset() {
        for (int i = 0; i < 5; i++) {
            values[i] = 0.0D;
        }
        index = 0;
    }

    protected int addSample(int rssi) {
        values[index] = RECOUtils.dbmToMw(rssi);
        index++;

        if (index >= 5) {
            index %= 5;
        }

        return average();
    }

    private int average() {
        double sum = 0.0D;
        int count = 0;
        for (int i = 0; i < 5; i++) {
            // Zero marks an unfilled slot, so after two samples the mean covers only those two.
            if (values[i] != 0.0D) {
                sum += values[i];
                count++;
            }
        }

        return RECOUtils.mwToDbm(sum / count);
    }
}
