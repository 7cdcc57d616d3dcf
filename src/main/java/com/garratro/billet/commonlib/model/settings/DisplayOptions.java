package com.garratro.billet.commonlib.model.settings;

import u9.JsonParser;
import v9.JsonName;

public class DisplayOptions {
    @JsonName("showStationCallout")
    public final boolean showStationCallout;
    @JsonName("showTransportCallout")
    public final boolean showTransportCallout;
    @JsonName("showTransport")
    public final boolean showTransport;
    @JsonName("showLines")
    public final boolean showLines;

    /**
     * Parses json into a temporary instance and copies its four flags. A null json, a null parse
     * result or any parsing exception leaves every flag false.
     */
    DisplayOptions(String json) {
        boolean showLines = false;
        boolean showStationCallout = false;
        boolean showTransportCallout = false;
        boolean showTransport = false;

        if(json != null) {
            try {
                JsonParser parser = new JsonParser();
                DisplayOptions temp = parser.fromJson(json, DisplayOptions.class);
                if(temp != null) {
                    showStationCallout = temp.showStationCallout;
                    showTransportCallout = temp.showTransportCallout;
                    showLines = temp.showLines;
                    showTransport = temp.showTransport;
                }
            } catch (Exception e) {

            }
        }
        // The finals are assigned only here, after parsing, so each gets exactly one value on
        // every path.
        this.showStationCallout = showStationCallout;
        this.showTransportCallout = showTransportCallout;
        this.showTransport = showTransport;
        this.showLines = showLines;
    }
}
