package com.garratro.billet.commonlib;

import enr.transit.maf.R;

/**
 * Transport types of routes and buses (by the server's transport type and the city's settings),
 * and the map icons drawn for them, for stops and for the info windows.
 */
public final class TransportKind {

    public static final int DEFAULT_TYPE = 0;
    public static final int SECOND_TYPE = 1;
    public static final int THIRD_TYPE = 2;

    // Bus marker: background and icon, by type
    public static final int BG_DEFAULT_ICON = R.drawable.map_bus_bg_default;
    public static final int BG_FIRST_TYPE_ICON = R.drawable.map_bus_bg_first;
    public static final int BG_SECOND_TYPE_ICON = R.drawable.map_bus_bg_second;
    public static final int IC_DEFAULT_ICON = R.drawable.map_bus_ic_default;
    public static final int IC_FIRST_TYPE_ICON = R.drawable.map_bus_ic_first;
    public static final int IC_SECOND_TYPE_ICON = R.drawable.map_bus_ic_second;

    // Debug markers of reported (raw) and animated (point) bus positions
    public static final int POINT_PREV_ICON = R.drawable.map_point_prev;
    public static final int POINT_CURRENT_ICON = R.drawable.map_point_current;
    public static final int RAW_PREV_ICON = R.drawable.map_raw_prev;
    public static final int RAW_CURRENT_ICON = R.drawable.map_raw_current;

    // Info windows
    public static final int INFO_MARK_ICON = R.drawable.map_info_mark;
    public static final int INFO_TIME_ICON = R.drawable.map_info_time;
    public static final int icInfoWindowPointer = R.drawable.map_info_pointer;
    public static final int icBus = R.drawable.map_stop_bus;

    // Stops
    public static final int icStop = R.drawable.map_stop;
    public static final int icStopStart = R.drawable.map_stop_start;
    public static final int icStopEnd = R.drawable.map_stop_end;
    public static final int icStopSelected = R.drawable.map_stop_selected;

    private TransportKind() {
    }
}
