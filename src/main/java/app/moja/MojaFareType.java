/*
 * Six bus fare kinds, each pairing a string resource for its on-screen label with the value sent
 * to the server. getLabels resolves every label through a Context in declaration order, and
 * findApiValue turns a label the user picked back into its server value.
 */
package app.moja;

import android.content.Context;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

public enum MojaFareType
{
	/**
	 * Declaration order is the order getLabels returns, so reordering these constants reorders any
	 * list built from it.
	 */
	DAY_ONE_WAY(R.string.moja_bus_fare_day_one, "one_way"),
	DAY_BOTH_WAYS(R.string.moja_bus_fare_day_both, "both_ways"),
	WEEK_ONE_WAY(R.string.moja_bus_fare_week_one, "weekly_one_way"),
	WEEK_BOTH_WAYS(R.string.moja_bus_fare_week_both, "weekly_both_ways"),
	MONTH_ONE_WAY(R.string.moja_bus_fare_month_one, "monthly_one_way"),
	MONTH_BOTH_WAYS(R.string.moja_bus_fare_month_both, "monthly_both_ways");
	
	private final int labelResId;
	private final String apiValue;
	
	MojaFareType(int labelResId, String apiValue) {
		this.labelResId = labelResId;
		this.apiValue = apiValue;
	}
	
	public int getLabelResId() {
		return labelResId;
	}
	
	public String getApiValue() {
		return apiValue;
	}
	
	public static List<String> getLabels(Context context) {
		final List<String> result = new ArrayList<>();
		for (MojaFareType fareType: MojaFareType.values())
			result.add(context.getString(fareType.getLabelResId()));
		
		return result;
	}
	
	/**
	 * Compares the label with each fare's string resolved through the given context, so it only
	 * matches text produced with equivalent resources; it returns null when nothing matches, and a
	 * null label throws NullPointerException.
	 */
	public static String findApiValue(Context context, String label) {
		for (MojaFareType fareType: MojaFareType.values())
			if (label.equals(context.getString(fareType.getLabelResId())))
				return fareType.getApiValue();
		
		return null;
	}
}
