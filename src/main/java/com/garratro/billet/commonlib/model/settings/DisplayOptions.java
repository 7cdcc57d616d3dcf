/*
 * Parses four display flags from a JSON string into final fields, leaving each false when the
 * input is null, fails to parse, or parses to null.
 */
package com.garratro.billet.commonlib.model.settings;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DisplayOptions {
    @SerializedName("showStationCallout")
    public final boolean showStationCallout;
    @SerializedName("showTransportCallout")
    public final boolean showTransportCallout;
    @SerializedName("showTransport")
    public final boolean showTransport;
    @SerializedName("showLines")
    public final boolean showLines;

    /**
     * Gson builds the temporary instance without calling this constructor, so parsing does not
     * recurse.
     */
    DisplayOptions(String json) {
        boolean showLines = false;
        boolean showStationCallout = false;
        boolean showTransportCallout = false;
        boolean showTransport = false;

        if(json != null) {
            // Any parse error is swallowed and all flags stay false; a key missing from the JSON
            // leaves that flag false.
            try {
                Gson parser = new Gson();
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
        // Assigning through locals gives each final field exactly one assignment on every path.
        this.showStationCallout = showStationCallout;
        this.showTransportCallout = showTransportCallout;
        this.showTransport = showTransport;
        this.showLines = showLines;
    }
}
