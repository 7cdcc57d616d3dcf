/*
 * Keeps one lazily created, process-wide holder for the last parsed dashboard Root. Because it is
 * static, the Root outlives any fragment that stored it, so a new view can redraw from it without
 * reloading.
 */
package app.draterel;

import com.garratro.billet.clientv2.uzdash.EventCountSet;
import com.garratro.billet.clientv2.uzdash.Root;

import java.util.List;

public class DraterelDashCache {

    private Root root;
    private static DraterelDashCache instance;
    List<EventCountSet> eventCountSets;

    public static DraterelDashCache getInstance() {
        if (instance == null) {
            instance = new DraterelDashCache();
        }
        return instance;
    }

    public Root getRoot() {
        return root;
    }

    public void setRoot(Root root) {
        this.root = root;
    }
}
