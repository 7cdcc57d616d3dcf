/*
 * Stores key/value parameters in ObjectBox and reads some of them back as numeric settings.
 * storeLoaded replaces the whole set. The static lookups find a parameter by key, ignoring case,
 * and parse its value as a long; when the parameter is missing or not numeric they fall back to a
 * default or to false.
 */
package com.garratro.billet.commonlib.data.dto;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.model.settings.AppSettings;

import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;

import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
@Entity
public class ExternalParameter {
	long localId;

	@Expose
	@SerializedName("id")
	public String serverId;
	@Expose
	public String key;
	@Expose
	public String value;
	@Expose
	public String type;

	@Expose
	public Map<String, String> localizationMap;

	private static final String OBS_SESSION_LIMIT = "OBS_SESSION_LIMIT";
	private static final String ENR_OBS_NO_SEATS = "ENR_OBS_NO_SEATS";
	private static final String ENR_OBS_AUTO_SELECT_SEATS = "ENR_OBS_AUTO_SELECT_SEATS";

	/**
	 * Returns the first matching row's value as a Long, or null when no row matches or the value
	 * is null or not a whole number; for example, "5" gives 5 and "5.0" gives null.
	 */
	private static Long getLong(String key) {
		ExternalParameter limitOp = App.getBoxStore().boxFor(ExternalParameter.class).query()
			                                      .equal(ExternalParameterEntityInfo.keyProperty, key, QueryBuilder.StringOrder.CASE_INSENSITIVE).build().findFirst();
		if (limitOp != null) {
			try {
				return Long.parseLong(limitOp.value);
			} catch (NumberFormatException ignored) {
				return null;
			}
		}
		return null;
	}

	public static long getMaxPassengers(long defaultVal) {
		Long limit = getLong(OBS_SESSION_LIMIT);
		return limit != null ? limit : defaultVal;
	}

	/**
	 * An override from AppSettings takes precedence over the stored parameter. Only exactly 1
	 * enables the option, so 0, 2 or a missing value all give false.
	 */
	public static boolean isAllowNoSeats() {
		Long limit;
		Integer v = AppSettings.getInstance().getOverrideExternalEnrObsNoSeats();
		if (v != null) {
			limit = v.longValue();
		} else {
			limit = getLong(ENR_OBS_NO_SEATS);
		}

		return limit != null && limit == 1;
	}

	public static boolean isOnlyAutoSeats() {
		Long limit = getLong(ENR_OBS_AUTO_SELECT_SEATS);

		return limit != null && limit == 1;
	}

	/**
	 * A null list leaves the stored parameters untouched, while an empty list clears them. The
	 * removal and the insert run in one transaction, so they commit together.
	 */
	public static void storeLoaded(List<ExternalParameter> list) {
		if (list != null) {
			App.getBoxStore().runInTx(() -> {
				App.getBoxStore().boxFor(ExternalParameter.class).removeAll();
				App.getBoxStore().boxFor(ExternalParameter.class).put(list);
			});
		}
	}

}
