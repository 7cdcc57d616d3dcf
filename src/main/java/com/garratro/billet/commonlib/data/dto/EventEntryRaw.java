/*
 * Plain holder for an event record in raw form. Identifiers, amounts and dates are kept as
 * strings, locations as LatLonRaw points, extra data in a string map, and child events in a nested
 * list of the same type.
 */
package com.garratro.billet.commonlib.data.dto;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class EventEntryRaw {
	public String id;

	public String accountId;
	public Long deviceAmount;
	public String eventDate;
	public String paymentDate;
	public String terminalDate;
	public String amount;
	public String amountCurrency;
	public String action;
	public String status;
	public String fareName;
	public String fareShortName;
	public int actionType;
	public String merchantName;
	public String merchantLogin;
	public String regId;
	public String panHash;
	public String transportName;
	public String idtagName;
	public String idtagType;
	public LatLonRaw latlon1;
	public LatLonRaw latlon2;
	public String depId;
	public String serviceId;
	public String serviceName;
	public String transportTypeId;
    public Map<String, String> parameters;
	public String ordernumber;
	public String params;
	public String idtagId;
	public Long stpId1;
	public Long stpId2;
	public String transportType;

	public Long sourceAmount;
	public String lastName;
	public String firstName;
	public String deviceNum;
	public String ticketNumber;

	/**
	 * Lets one record hold further records of the same type, forming a tree.
	 */
	public List<EventEntryRaw> events;
}
