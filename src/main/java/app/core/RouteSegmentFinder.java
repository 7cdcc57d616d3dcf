package app.core;

import app.util.NullSafePair;

import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.RoutePoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteSegmentFinder {

    //стандартная проверка сегмента маршрута на адекватность
    private static boolean isValidSegment(LatLng latLng1, LatLng latLng2, RoutePoint next, RoutePoint prev, RouteDto route) {
        //если точки совпадают, сегмент не подходит
        if (next.equals(prev)) return false;
        //направления и расстояния
        double latDiff = latLng2.latitude - latLng1.latitude;
        double lngDiff = latLng2.longitude - latLng1.longitude;
        double latDiff2 = prev.lat - next.lat;
        double lngDiff2 = prev.lng - next.lng;

        return next.seqno < prev.seqno //нельзя двигаться назад, только вперед
                && sameDirection(latDiff, lngDiff, latDiff2, lngDiff2) //движется в правильном направлении?
                && isSimilarLength(latLng1, latLng2, next, prev, route) //предлагаемый маршрут не сильно отличается по длине от текущего
                && RouteDto.distanceBetween(latLng2, prev.getLatLng()) < 500; //конечная точка находится близко к конечным координатам?
    }

    public static NullSafePair<RoutePoint, RoutePoint> findSegment(LatLng latLng1, LatLng latLng2, RouteDto route) {
        List<RoutePoint> excluded = new ArrayList<>();

        RoutePoint next = route.nearestPoint(latLng1);
        RoutePoint prev = route.nearestPoint(latLng2);

        if (prev.equals(next) ) return null;

        if (isValidSegment(latLng1, latLng2, next, prev, route)) return NullSafePair.of(next, prev);

        //если не соответвует условиям, попробуем исключить из выборки начальную точку
        excluded.add(next);
        RoutePoint next2 = route.nearestPointExcluding(latLng1, excluded);
        if (isValidSegment(latLng1, latLng2, next2, prev, route)) return NullSafePair.of(next2, prev);

        //если не соответвует условиям, попробуем исключить из выборки и конечную точку
        excluded.add(prev);
        RoutePoint prev3 = route.nearestPointExcluding(latLng2, excluded);
        if (isValidSegment(latLng1, latLng2, next2, prev3, route)) return NullSafePair.of(next2, prev3);

        return null;
    }

    private static boolean sameDirection(double latDiff, double lngDiff, double latDiff2, double lngDiff2) {
        return Math.signum(latDiff) == Math.signum(latDiff2) && Math.signum(lngDiff) == Math.signum(lngDiff2);
    }

    private static boolean isSimilarLength(LatLng latLng1, LatLng latLng2, RoutePoint next, RoutePoint prev, RouteDto route) {
        //насколько отличаются теоретически и практически?
        float distance1 = RouteDto.distanceBetween(latLng1, latLng2);
        float distance2 = route.computeDistanceBetweenPoints(next, prev);
        if (distance1 < distance2) return distance1 > distance2 / 2;
        else return distance1 / 2 < distance2;
    }
}
