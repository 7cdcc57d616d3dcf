/*
 * Describes one vehicle: two coordinate readings and a work order that links it to a route and to
 * a service point. Getters read through the work order with null checks and return "" or null when
 * a link is missing. isValid requires a route id, an active service point and two valid positions.
 * ServicePoint keeps its fields private and exposes them only through static package-level
 * accessors.
 */
package com.garratro.billet.commonlib.data.common;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.garratro.billet.commonlib.data.dto.LatLonRaw;
import com.google.android.gms.maps.model.LatLng;

@Keep
public class TransportItem {

    public long id;
    public LatLonRaw latlon1; // current position
    public LatLonRaw latlon2; // previous position
    private WorkOrder workOrder;

    /**
     * Only ids of 1 or more count as a route; 0, a negative id or a missing link gives null.
     */
    public Long getRouteId() {
        return (workOrder != null && workOrder.service != null && workOrder.service.id >= 1)
                ? workOrder.service.id
                : null;
    }

    /**
     * Returns the first non-empty value among depId, regId and name, in that order. For example,
     * an empty depId with regId "A12" gives "A12", and all empty gives "".
     */
    public String getName() {
        if (workOrder == null || workOrder.getServicePoint() == null) {
            return "";
        }

        if (!TextUtils.isEmpty(WorkOrder.ServicePoint.getDepId(workOrder.getServicePoint()))) {
            return WorkOrder.ServicePoint.getDepId(workOrder.getServicePoint());
        } else if (!TextUtils.isEmpty(WorkOrder.ServicePoint.getRegId(workOrder.getServicePoint()))) {
            return WorkOrder.ServicePoint.getRegId(workOrder.getServicePoint());
        } else if (!TextUtils.isEmpty(WorkOrder.ServicePoint.getName(workOrder.getServicePoint()))) {
            return WorkOrder.ServicePoint.getName(workOrder.getServicePoint());
        }

        return "";
    }

    /**
     * Returns "" both when the service point is missing and when its type is empty.
     */
    public String getType() {
        if (workOrder == null
                || workOrder.getServicePoint() == null
                || TextUtils.isEmpty(WorkOrder.ServicePoint.getType(workOrder.getServicePoint()))
        ) {
            return "";
        }
        return WorkOrder.ServicePoint.getType(workOrder.getServicePoint());
    }

    /**
     * Returns null when the coordinates are missing or fail LatLonRaw validation; getPrevPos works
     * the same way on latlon2.
     */
    public LatLng getCurrentPos() {
        if (latlon1 != null && latlon1.isValid()) {
            return latlon1.getLatLng();
        }

        return null;
    }

    public LatLng getPrevPos() {
        if (latlon2 != null && latlon2.isValid()) {
            return latlon2.getLatLng();
        }

        return null;
    }

    /**
     * Every check must pass. An inactive service point or either invalid position makes the whole
     * item invalid, even though getCurrentPos and getPrevPos would just return null.
     */
    public boolean isValid() {
        return (getRouteId() != null) && (workOrder != null) && (workOrder.getServicePoint() != null) &&
                WorkOrder.ServicePoint.isActive(workOrder.getServicePoint()) && (latlon1 != null) && latlon1.isValid() &&
                (latlon2 != null) && latlon2.isValid();
    }

    @Keep
    public static class WorkOrder {
        /**
         * getRouteId reads the route id from this RouteRaw.
         */
        public RouteRaw service;
        private ServicePoint servicePoint;

        ServicePoint getServicePoint() {
            return servicePoint;
        }

        @Keep
        public static class ServicePoint {
            private long id;
            private boolean active;
            private String depId;
            private String regId;
            private String type;
            private String name;

            static boolean isActive(ServicePoint servicePoint) {
                return servicePoint.active;
            }

            static String getRegId(ServicePoint servicePoint) {
                return servicePoint.regId;
            }

            static String getDepId(ServicePoint servicePoint) {
                return servicePoint.depId;
            }

            static String getName(ServicePoint servicePoint) {
                return servicePoint.name;
            }

            static String getType(ServicePoint servicePoint) {
                return servicePoint.type;
            }
        }
    }

}
