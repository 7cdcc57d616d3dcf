/*
 * Enumerates three path optimization modes (walk, time, money), each pairing a label string and an
 * icon drawable resource with three tuning numbers: a floating-point coefficient, an integer
 * factor and an integer limit. Callers read the numbers through the getters; every constant uses
 * factor 1.
 */
package com.garratro.billet.clientv2.control;

import enr.transit.maf.R;

public enum PathOptimization {

	WALK(R.string.path_optimization_walk, R.drawable.ic_walk_24, 9e-6, 1, 20),

	TIME(R.string.path_optimization_time, R.drawable.ic_time_24, 2.5e-5, 1, 7),

	MONEY(R.string.path_optimization_money, R.drawable.ic_money_24, 4.9000000000000005e-05, 1, 2);

	private final int labelRes;
	private final int iconRes;
	private final double coefficient;
	private final int factor;
	private final int limit;

	PathOptimization(int labelRes, int iconRes, double coefficient, int factor, int limit) {
		this.labelRes = labelRes;
		this.iconRes = iconRes;
		this.coefficient = coefficient;
		this.factor = factor;
		this.limit = limit;
	}

	public double getCoefficient() {
		return coefficient;
	}

	public int getFactor() {
		return factor;
	}

	public int getLimit() {
		return limit;
	}

}
