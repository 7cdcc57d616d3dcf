/*
 * Holds one set of transit routes, with their stops, path points and live buses, and mirrors it to
 * the app's object store. It is built either from server JSON, where loaded stays false until
 * scheduleSave() writes it in one transaction, or from the store, where each route gets its stops,
 * its points and an empty bus list. updateBus() and removeBus() keep the flat buses list and each
 * route's own buses list in step. Favourites live in a separate table that clearing does not
 * touch, and both load paths read it back into RouteDto.favorite.
 */
package app.sync;

import com.garratro.billet.commonlib.App;
import com.garratro.billet.commonlib.data.Bus;
import com.garratro.billet.commonlib.data.BusRaw;
import com.garratro.billet.commonlib.data.dto.RouteDto;
import com.garratro.billet.commonlib.data.dto.RouteDtoFav;
import com.garratro.billet.commonlib.data.dto.RoutePoint;
import com.garratro.billet.commonlib.data.dto.Stop;
import com.garratro.billet.commonlib.data.dto.StopEntityInfo;
import com.garratro.billet.commonlib.data.dto.RouteDtoFavEntityInfo;
import com.garratro.billet.commonlib.data.dto.RouteDtoEntityInfo;
import com.garratro.billet.commonlib.data.dto.RoutePointEntityInfo;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.SecurePrefs;

/**
 * Указатель на загруженную группу маршрутов
 */
public class RouteManager {

    /**
     * Таблица транслитерации кириллицы
     */
    private static final HashMap<Character, String> translitMap = new HashMap<>();

    /**
     * Все автобусы на маршрутах
     */
    public final List<Bus> buses = new LinkedList<>();
    /**
     * Все загруженные маршруты по id
     */
    private final Map<Long, RouteDto> routes = new LinkedHashMap<>();
    /**
     * Filled by the first getStops() call; later calls copy from it instead of walking the routes
     * again.
     */
    private List<Stop> stopsCache;
    /**
     * True when the routes already match the store: set for store-built instances and after a
     * successful scheduleSave().
     */
    private boolean loaded;

    public RouteManager(String json) throws JSONException {
        loaded = false;
        // A null body becomes the empty string, which JSONObject rejects with a JSONException. A
        // missing "content" array also throws.
        JSONArray ja = new JSONObject(json == null ? "" : json).getJSONArray("content");
        List<RouteDto> newRoutes = new LinkedList<>();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject joItem = ja.getJSONObject(i);
            RouteDto route = RouteDto.fromJson(joItem, SecurePrefs.getBooleanPref("mapTransliterate"));
            if (route != null) {
                newRoutes.add(route);
                // Favourite status is looked up in the store with one query per route.
                route.favorite = hasFavorite(route.id);
            }
        }
        // Sorted by RouteDto's natural order. Collectors.toMap throws IllegalStateException on a
        // duplicate route id, and that exception is not a JSONException.
        Collections.sort(newRoutes);
        routes.putAll(
                newRoutes.stream().collect(
                        Collectors.toMap(RouteManager::routeKey, Function.identity())));
    }

    public RouteManager() {
        loaded = true;
        // Routes come sorted by name. Stops and points are queried per route, with the points
        // ordered by seqno.
        for (RouteDto route : loadRoutesFromDb()) {
            route.stops = loadStops(route.id);
            route.points = loadRoutePoints(route.id);
            // saveRoutes() does not write buses, so each route gets a fresh list that updateBus()
            // fills.
            route.buses = new LinkedList<>();
            routes.put(route.id, route);
        }
    }

    /**
     * Empties the route, point and stop tables in one transaction; favourites are left in place.
     */
    public static void clearAllAsync() {
        Runnable run = () -> {
            clearStoreTables();
        };
        App.getBoxStore().runInTx(run);
    }

    private List<RouteDto> loadRoutesFromDb() {
        List<RouteDto> result = App.getBoxStore().boxFor(RouteDto.class).query().
                order(RouteDtoEntityInfo.nameProperty).build().find();
        for (RouteDto r : result) {
            r.favorite = hasFavorite(r.id);
        }
        return result;
    }

    private List<Stop> loadStops(long routeId) {
        List<Stop> result = App.getBoxStore().boxFor(Stop.class).query().
                equal(StopEntityInfo.routeId, routeId).build().find();
        return result;
    }

    private List<RoutePoint> loadRoutePoints(long routeId) {
        List<RoutePoint> result = App.getBoxStore().boxFor(RoutePoint.class).query().
                equal(RoutePointEntityInfo.routeIdProperty, routeId).
                order(RoutePointEntityInfo.seqnoProperty).build().find();
        return result;
    }

    private static void initTranslitMap() {
        translitMap.put('\u0410', "A");
        translitMap.put('\u0411', "B");
        translitMap.put('\u0412', "V");
        translitMap.put('\u0413', "G");
        translitMap.put('\u0414', "D");
        translitMap.put('\u0415', "E");
        translitMap.put('\u0401', "Yo");
        translitMap.put('\u0416', "Zh");
        translitMap.put('\u0417', "Z");
        translitMap.put('\u0418', "I");
        translitMap.put('\u0419', "J");
        translitMap.put('\u041a', "K");
        translitMap.put('\u041b', "L");
        translitMap.put('\u041c', "M");
        translitMap.put('\u041d', "N");
        translitMap.put('\u041e', "O");
        translitMap.put('\u041f', "P");
        translitMap.put('\u0420', "R");
        translitMap.put('\u0421', "S");
        translitMap.put('\u0422', "T");
        translitMap.put('\u0423', "U");
        translitMap.put('\u0424', "F");
        translitMap.put('\u0425', "Kh");
        translitMap.put('\u0426', "Ts");
        translitMap.put('\u0427', "Ch");
        translitMap.put('\u0428', "Sh");
        translitMap.put('\u0429', "Shh");
        translitMap.put('\u042c', "'");
        translitMap.put('\u042a', "'");
        translitMap.put('\u042b', "Y");
        translitMap.put('\u042d', "E");
        translitMap.put('\u042e', "Yu");
        translitMap.put('\u042f', "Ya");
        translitMap.put('\u0430', "a");
        translitMap.put('\u0431', "b");
        translitMap.put('\u0432', "v");
        translitMap.put('\u0433', "g");
        translitMap.put('\u0434', "d");
        translitMap.put('\u0435', "e");
        translitMap.put('\u0451', "yo");
        translitMap.put('\u0436', "zh");
        translitMap.put('\u0437', "z");
        translitMap.put('\u0438', "i");
        translitMap.put('\u0439', "j");
        translitMap.put('\u043a', "k");
        translitMap.put('\u043b', "l");
        translitMap.put('\u043c', "m");
        translitMap.put('\u043d', "n");
        translitMap.put('\u043e', "o");
        translitMap.put('\u043f', "p");
        translitMap.put('\u0440', "r");
        translitMap.put('\u0441', "s");
        translitMap.put('\u0442', "t");
        translitMap.put('\u0443', "u");
        translitMap.put('\u0444', "f");
        translitMap.put('\u0445', "kh");
        translitMap.put('\u0446', "ts");
        translitMap.put('\u0447', "ch");
        translitMap.put('\u0448', "sh");
        translitMap.put('\u0449', "shh");
        translitMap.put('\u044c', "'");
        translitMap.put('\u044a', "'");
        translitMap.put('\u044b', "y");
        translitMap.put('\u044d', "e");
        translitMap.put('\u044e', "yu");
        translitMap.put('\u044f', "ya");
    }

    /**
     * A route counts as a favourite when at least one favourite row references its id, so
     * duplicate rows do no harm.
     */
    private boolean hasFavorite(long routeId) {
        return App.getBoxStore().boxFor(RouteDtoFav.class).query().
                equal(RouteDtoFavEntityInfo.routeIdProperty, routeId).build().count() > 0;
    }

    private static void clearStoreTables() {
        App.getBoxStore().boxFor(RouteDto.class).removeAll();
        App.getBoxStore().boxFor(RoutePoint.class).removeAll();
        App.getBoxStore().boxFor(Stop.class).removeAll();
    }

    private static boolean stopDescriptionMatches(String description, Stop stop) {
        return stop.description.equals(description);
    }

    private static Long routeKey(RouteDto routeDto) {
        return routeDto.id;
    }

    /**
     * Replaces the whole stored set: it wipes the three tables, then writes each route's stops and
     * points before the route itself. scheduleSave() runs it inside runInTx, so a failure rolls
     * back to the previous data.
     */
    private void saveRoutes() {
        App.getBoxStore().boxFor(RouteDto.class).removeAll();
        App.getBoxStore().boxFor(RoutePoint.class).removeAll();
        App.getBoxStore().boxFor(Stop.class).removeAll();
        for (RouteDto route : routes.values()) {
            App.getBoxStore().boxFor(Stop.class).put(route.stops);
            App.getBoxStore().boxFor(RoutePoint.class).put(route.points);
            App.getBoxStore().boxFor(RouteDto.class).put(route);
        }
    }

    public static float toMapScale(float value) {
        // Divides by a fixed 330; for example, 660 gives 2.0 and 165 gives 0.5.
        return value / 330F;
    }

    public static int countRoutes() {
        return (int) App.getBoxStore().boxFor(RouteDto.class).count();
    }

    public static String transliterate(String text) {
        // The table is filled lazily, under its own lock, on first use; lookups afterwards read it
        // without locking.
        synchronized (translitMap) {
            if (translitMap.size() == 0) {
                initTranslitMap();
            }
        }

        StringBuilder converted = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Each character that has an entry is replaced by its Latin string, which may be
            // several letters long. Any other character, including digits and Latin letters, is
            // copied unchanged.
            converted.append(translitMap.containsKey(c) ? translitMap.get(c) : c);
        }

        return converted.toString();
    }

    /**
     * Update bus position
     * Add bus to list, if it is not there yet
     */
    public void updateBus(BusRaw busRaw, GoogleMap map, long accuracy) {
        // A bus that is already tracked is only moved on the map, using the server's previous and
        // current positions.
        for (int i = 0; i < buses.size(); i++) {
            if (buses.get(i).getId() == busRaw.id) {
                buses.get(i).updatePositionFromServer(map, busRaw.posPrev, busRaw.posCurrent,
                        accuracy);
                return;
            }
        }

        Bus bus = Bus.fromRaw(busRaw, this);
        // Bus.fromRaw may reject the raw record, in which case nothing is added.
        if (bus == null) {
            return;
        }

        // The new bus is added to both lists and shown only if its routeId matches a loaded route;
        // otherwise it is dropped and never shown.
        for (RouteDto r : routes.values()) {
            if (busRaw.routeId == r.id) {
                r.buses.add(bus);
                buses.add(bus);
                bus.showOnMap(map);
                break;
            }
        }
    }

    /**
     * Get all stops (from all routes)
     */
    public Set<Stop> getStops() {
        // The first call gathers the stops of all routes into a set, so a stop shared by several
        // routes appears once, and caches them. Each call returns a new set that the caller may
        // change.
        if (stopsCache == null) {
            Set<Stop> result = new HashSet<>();
            for (RouteDto route : routes.values()) {
                result.addAll(route.stops);
            }
            stopsCache = new ArrayList<>(result);
            return result;
        }
        return new HashSet<>(stopsCache);
    }

    /**
     * Get route by id
     */
    public RouteDto getRoute(long id) {
        return routes.get(id);
    }

    /**
     * Get sorted list of routes
     */
    public List<RouteDto> getRoutes() {
        // Returns a sorted copy on each call, so callers cannot reorder the stored map.
        List<RouteDto> list = new ArrayList<>(routes.values());
        Collections.sort(list);
        return list;
    }

    /**
     * Find by description
     */
    public Stop findStopByDescription(String address) {
        // Returns the first match in the set's iteration order, or null when no stop has exactly
        // this description.
        return getStops().stream().
                filter((Stop s) -> stopDescriptionMatches(address, s)).findFirst().orElse(null);
    }

    /**
     * Dispose bus and remove it from route
     */
    public void removeBus(Bus bus) {
        // The search stops at the first route that holds the bus, so a bus is expected on at most
        // one route.
        for (RouteDto r : routes.values()) {
            if (r.buses.contains(bus)) {
                r.buses.remove(bus);
                break;
            }
        }
        buses.remove(bus);
        bus.destroy();
    }

    public void scheduleSave() {
        // Only a JSON-built instance saves, and only once. loaded is set after runInTx returns, so
        // a failing transaction leaves it false and allows another try.
        if (!loaded) {
            RouteManager self = this;
            Runnable run = () -> {
                self.saveRoutes();
            };
            App.getBoxStore().runInTx(run);
            loaded = true;
        }
    }

    public void setFavorite(RouteDto route) {
        // The caller sets route.favorite beforehand. true adds a row (id 0 lets the store assign a
        // new id); false deletes every row for the route.
        if (route.favorite) {
            App.getBoxStore().boxFor(RouteDtoFav.class).put(new RouteDtoFav(0, route.id));
        } else {
            App.getBoxStore().boxFor(RouteDtoFav.class).query().
                    equal(RouteDtoFavEntityInfo.routeIdProperty, route.id).build().remove();
        }
    }

}
