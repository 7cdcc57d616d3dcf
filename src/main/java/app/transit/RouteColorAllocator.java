package app.transit;

import android.content.Context;
import android.graphics.Color;

import app.util.AppUtils;

import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.RoutePoint;
import com.garratro.billet.commonlib.data.dto.Stop;
import com.garratro.billet.commonlib.model.settings.AppSettings;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Хранит данные о маршруте и занятом им цвете на маршрутной карте, а также предоставляет
 * функции для управления этими данными
 */
public class RouteColorAllocator {
    /**
     * Equality compares route ids only.
     */
    private class SelectedRoute {
        private final RouteDto route;
        private final Polyline overlay;
        private final int color;
        public SelectedRoute(RouteDto route, Polyline overlay, int color) {
            this.route = route;
            this.overlay = overlay;
            this.color = color;
        }
        @Override
        public boolean equals(Object o) {
            return o instanceof SelectedRoute && (route.id == ((SelectedRoute) o).route.id);
        }
    }

    private final int lineWidth;

    /** Список выбранных маршрутов */
    private final List<SelectedRoute> selectedRoutes;

    /** Цвета, используемые для выбранных маршрутов */
    private final Integer[] palette;

    /**
     * Конструктор
     * @param context используется для расчёта толщины линии маршрута
     */
    private RouteColorAllocator(Context context) {
        int[] routeColors = AppSettings.getInstance().getRouteColorsOld();
        // Boxed Integer[] so Arrays.asList in nextFreeColor gives a List<Integer> whose
        // remove(Object) works by value.
        palette = new Integer[routeColors.length];
        for (int i = 0; i < routeColors.length; i++) {
            palette[i] = routeColors[i];
        }
        // Line width is fixed at 5 dp, converted to pixels once.
        lineWidth = AppUtils.dpToPx(context, 5);
        selectedRoutes = new LinkedList<>();
    }

    /**
     * Добавляет в коллекцию и на карту данные о маршруте
     * @param route данные о маршруте
     * @param color цвет
     * @param mapController controller для управления картой
     */
    private void addRouteWithColor(RouteDto route, int color, GoogleMap mapController) {
        PolylineOptions options = new PolylineOptions();
        for (RoutePoint point : route.points)
            options.add(point.getLatLng());
        // zIndex 1.0 keeps route overlays below path markers, which use 1.1 and 1.2.
        options
                .clickable(false)
                .color(color)
                .jointType(2)
                .geodesic(true)
                .width(lineWidth)
                .zIndex(1.0f);
        SelectedRoute selectedRoute = new SelectedRoute(route, mapController.addPolyline(options), color);
        selectedRoutes.add(selectedRoute);
        // Buses take the route colour at once; removeRoute clears it again.
        for (Bus bus : route.buses)
            bus.setColor(color);
    }

    /**
     * Определяет первый свободный цвет палитры
     * @return цвет RGB; чёрный, если свободных цветов нет
     */
    private int nextFreeColor() {
        // Fresh copy on each call; palette itself never changes.
        List<Integer> selectedColors = new LinkedList<>(Arrays.asList(palette));
        for (SelectedRoute route : selectedRoutes) {
            // Integer.valueOf forces remove(Object); remove(int) would drop by index. Each route
            // frees one occurrence of its colour.
            selectedColors.remove(Integer.valueOf(route.color));
        }
        // The first free colour in palette order. Example: with palette [A, B, C] and B in use, A
        // is returned.
        if (selectedColors.size() > 0)
            return selectedColors.get(0);
        else
            return Color.BLACK;
    }

    /**
     * Фабрика объекта класса RouteColorAllocator
     * @param context используется для расчёта толщины линии маршрута
     * @return новый объект RouteColorAllocator
     */
    public static RouteColorAllocator create(Context context) {
        return new RouteColorAllocator(context);
    }

    /**
     * Добавляет маршрут
     * @param route данные о выбранном маршруте
     * @param mapController controller для управления картой
     * @return данные о вытесненном маршруте
     */
    public RouteDto addRoute(RouteDto route, GoogleMap mapController) {
        RouteDto expelled = null;
        // With the palette full, the oldest route is evicted so its colour is free for the new
        // one.
        if (selectedRoutes.size() == palette.length) {
            expelled = selectedRoutes.get(0).route;
            removeRoute(expelled);
        }
        int color = nextFreeColor();
        addRouteWithColor(route, color, mapController);
        // null unless a route was evicted.
        return expelled;
    }

    /**
     * Возвращает список выбранных маршрутов
     * Одновременно убирает их из коллекции
     * @return список выбранных маршрутов
     */
    public List<RouteDto> getRoutes() {
        // Collect first, then remove. removeRoute changes selectedRoutes, so removing inside the
        // first loop would throw ConcurrentModificationException.
        List<RouteDto> routes = new LinkedList<>();
        for (SelectedRoute route : selectedRoutes) {
            routes.add(route.route);
        }
        for (RouteDto route : routes) {
            removeRoute(route);
        }
        // Afterwards the allocator is empty, overlays are removed and bus colours are cleared.
        return routes;
    }

    /**
     * Проверка принадлежности маршрута коллекции
     * @param route данные о маршруте
     * @return признак принадлежности
     */
    public boolean containsRoute(RouteDto route) {
        boolean contains = false;
        for (SelectedRoute selectedRoute : selectedRoutes) {
            // Uses RouteDto.equals, while removeRoute and filterBuses compare ids.
            if (selectedRoute.route.equals(route)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Отбирает транспорт выбранных маршрутов и окрашивает его в цвет маршрута,
     * у остального транспорта сбрасывает цвет.
     * Если маршруты не выбраны, возвращает весь транспорт при onlyIfEmpty, иначе пустой набор.
     */
    public Set<Bus> filterBuses(List<Bus> buses, boolean onlyIfEmpty) {
        Set<Long> routeIds = new HashSet<>();
        for (SelectedRoute route : selectedRoutes)
            routeIds.add(route.route.id);

        Set<Bus> filteredBuses = new HashSet<>();
        // With nothing selected, bus colours are left untouched.
        if (routeIds.size() == 0) {
            if (onlyIfEmpty)
                filteredBuses.addAll(buses);
        }
        else {
            for (Bus bus : buses) {
                // Membership is by route id; the colour comes from getColorFor, which uses
                // RouteDto.equals.
                if (routeIds.contains(bus.route.id)) {
                    filteredBuses.add(bus);
                    int color = getColorFor(bus.route);
                    // A colour is set or cleared only when it actually changes.
                    if (bus.color != color)
                        bus.setColor(color);
                } else if (bus.color != Color.TRANSPARENT)
                    bus.clearColor();
            }
        }

        // A set: duplicate buses collapse and input order is lost.
        return filteredBuses;
    }

    /**
     * Определяет габариты района размещения выбранных маршрутов
     * @param withTransport признак учёта положения транспорта на маршруте
     * @return габариты
     */
    public LatLngBounds getBounds(boolean withTransport) {
        // Stays null when nothing is selected or every route has null bounds.
        LatLngBounds bounds = null;
        for (SelectedRoute route : selectedRoutes) {
            LatLngBounds routeBounds = route.route.getBounds(withTransport);
            // A null first result is replaced by the next non-null one, so null bounds are skipped
            // anywhere; including returns a new box covering routeBounds.southwest and routeBounds.northeast.
            if (bounds == null)
                bounds = routeBounds;
            else if (routeBounds != null)
                bounds = bounds.including(routeBounds.southwest).including(routeBounds.northeast);
        }
        return bounds;
    }

    /**
     * Геттер размера палитры
     * @return размер палитры
     */
    public int getPaletteSize() {
        return palette.length;
    }

    /**
     * Возвращает цвет, соответствующий маршруту
     * @param route данные о маршруте
     * @return цвет в RGB
     */
    public int getColorFor(RouteDto route) {
        for (SelectedRoute selectedRoute : selectedRoutes) {
            if (selectedRoute.route.equals(route))
                return selectedRoute.color;
        }
        // Unselected routes get TRANSPARENT, which filterBuses treats as uncoloured.
        return Color.TRANSPARENT;
    }

    /**
     * Возвращает все остановки выбранных маршрутов
     * @return остановки
     */
    public Set<Stop> getStops() {
        Set<Stop> stops = new HashSet<>();
        for (SelectedRoute journey : selectedRoutes) {
            // Stops shared by several routes appear once, per Stop equality.
            stops.addAll(journey.route.stops);
        }
        return stops;
    }

    public boolean isEmpty() {
        return selectedRoutes.size() == 0;
    }

    /** Убирает маршрут из коллекции и с карты, сбрасывает цвет его транспорта */
    public void removeRoute(RouteDto route) {
        // Position in selectedRoutes, not an index into palette.
        int paletteIndex = -1;
        for (int i = 0; i < selectedRoutes.size(); i++) {
            // Matched by id, so a different RouteDto object with the same id is removed.
            if (route.id == selectedRoutes.get(i).route.id) {
                paletteIndex = i;
                break;
            }
        }
        // For an unknown route nothing changes, bus colours included.
        if (paletteIndex == -1) return;
        if (selectedRoutes.get(paletteIndex).overlay != null)
            selectedRoutes.get(paletteIndex).overlay.remove();
        // Frees this colour for the next nextFreeColor call.
        selectedRoutes.remove(paletteIndex);
        // Clears the buses of the passed route object, not of the stored one.
        for (Bus bus : route.buses)
            bus.clearColor();
    }
}
