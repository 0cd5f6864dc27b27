package com.velderex.receiver.app;

public class VolumeCurve {
	// returns value between 0 and 1
	public static double toVolumeFraction(double A) {
		// we want to simulate a logarithmic curve, 
		// here we use a range of 30dB, with zero being silent and 1 being full volume
		if(A <= 0.0)
			return 0.0;
		else if(A >= 1.0)
			return 1.0;
		// Example: A = 0.5 is about -6.02 dB, which maps to 0.80. Anything below about 0.0316 (-30
		// dB) is silent.
		double dB = 20.0*Math.log10(A);
		if (dB <= -30.0)
			return 0.0;
		else if (dB >= 0.0)
			return 1.0;
		return (dB + 30.0) / 30.0;
	}
	
	// rescale input value (in the range 0-100) to logarithmic volume curve
	public static int toVolumePercent(int A) {
		double input = ((double)A) * 1.0 / 100.0;
		// Truncates: 50 gives 79, 3 gives 0, and values over 100 give 100.
		return (int)(toVolumeFraction(input) * 100.0);
	}
}
