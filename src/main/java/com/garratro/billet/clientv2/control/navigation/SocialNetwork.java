/*
 * Lists the social networks that navigation items can link to, each with a plain and a colored
 * icon resource, and parses the enabled ones and their display titles from AppSettings.
 */
package com.garratro.billet.clientv2.control.navigation;

import android.text.TextUtils;

import com.garratro.billet.commonlib.model.settings.AppSettings;

import enr.transit.maf.R;

import java.util.ArrayList;
import java.util.List;

enum SocialNetwork {
    Twitter(R.mipmap.ic_social_heavy_twitter_96, R.mipmap.ic_social_colored_twitter_100),
    WhatsApp(R.mipmap.ic_social_heavy_whatsapp_96, R.mipmap.ic_social_colored_whatsapp_100),
    Facebook(R.mipmap.ic_social_heavy_facebook_96, R.mipmap.ic_social_colored_facebook_100),
    Instagram(R.mipmap.ic_social_heavy_instagram_96, R.mipmap.ic_social_colored_instagram_100),
    Telegram(R.mipmap.ic_social_heavy_telegram_96, R.mipmap.ic_social_colored_telegram_100),
    Youtube(R.mipmap.ic_social_heavy_youtube_96, R.mipmap.ic_social_colored_youtube_100);

    final int iconResId;
    final int coloredIconResId;
    /**
     * Not final: loadEnabled writes it on the shared enum constant, so each load replaces the
     * title that every user of that constant sees.
     */
    String title;

    SocialNetwork(int iconResId, int coloredIconResId) {
        this.iconResId = iconResId;
        this.coloredIconResId = coloredIconResId;
    }

    /**
     * Parses getSocialLinks as comma-separated Name:Title pairs and returns them in setting order,
     * or an empty list when the setting is null. A pair is skipped if it lacks exactly one colon,
     * has an empty part or has a name that is not an exact constant name. Example:
     * "Twitter:News,Bad,Foo:x,Youtube:Clips" yields [Twitter, Youtube]. A name listed twice is
     * added twice and carries the last title.
     */
    static List<SocialNetwork> loadEnabled() {
        List<SocialNetwork> allItems = new ArrayList<>();

        String value = AppSettings.getInstance().getSocialLinks();
        if (value == null) return allItems;

        final String[] items = value.split(",");
        for (String item : items) {
            String[] fields = item.split(":");
            if (fields.length != 2 || TextUtils.isEmpty(fields[0]) || TextUtils.isEmpty(fields[1])) {
                continue;
            }

            try {
                SocialNetwork n = SocialNetwork.valueOf(fields[0]);
                n.setTitle(fields[1]);

                allItems.add(n);
            } catch (IllegalArgumentException e) {
                continue;
            }
        }

        return allItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
