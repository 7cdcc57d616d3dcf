package app.transit.ui;

import com.garratro.billet.commonlib.data.dto.Stop;

public interface StopListener {
    void onStopSelected(Stop stop);
}
