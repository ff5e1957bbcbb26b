/*
 * Holds the counters and running statistics of one sample, tied to a SystemInfo.
 */
package com.jalteria.ui;

public class Sample {

	final SystemInfo info;
	
	int sampleCount;
    int sampleIndex;
	long elapsedTime;
	int state;
	double average;
	double maximum;

	public Sample(SystemInfo info) {

		this.info = info;
	}
}
