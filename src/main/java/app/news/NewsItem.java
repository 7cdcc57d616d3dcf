/*
 * Turns a raw stored news record into display-ready values: dates parsed from ISO 8601 strings, a
 * title and body picked from a JSON map of localized strings, and plain-text versions of both with
 * markup stripped by Jsoup. Identity rests on the id alone, so equals and hashCode ignore content
 * and read state. read is the only mutable field; the adapter sets it once an item has been
 * viewed.
 */
package app.news;

import android.text.TextUtils;

import com.garratro.billet.commonlib.data.dto.NewsItemRaw;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.jsoup.Jsoup;

import app.util.LocaleFormats;

public class NewsItem {
    final long id;
    final String title;
    final String body;
    final Date startDate;
    final Date endDate;
    final Date publishDate;
    boolean read;
    final String normalizedTitle;
    final String normalizedBody;

    /**
     * Each date falls back rather than throwing: a bad publish or start date becomes the current
     * time, and a bad end date becomes the current time plus 100000 ms, which is 100 s.
     */
    NewsItem(NewsItemRaw newsDto, boolean read) {
        this.id = newsDto.id;
        this.read = read;

        Date tmpDate;
        try {
            tmpDate = LocaleFormats.parseIso8601(newsDto.publishDate);
        } catch (Exception e) {
            tmpDate = new Date();
        }
        this.publishDate = tmpDate;

        try {
            tmpDate = LocaleFormats.parseIso8601(newsDto.startDate);
        } catch (Exception e) {
            tmpDate = new Date();
        }
        this.startDate = tmpDate;

        try {
            tmpDate = LocaleFormats.parseIso8601(newsDto.endDate);
        } catch (Exception e) {
            tmpDate = new Date(new Date().getTime() + 100000);
        }
        this.endDate = tmpDate;

        Gson parser = new Gson();
        Type typeToken = new TypeToken<Map<String, String>>() {}.getType();

        String tmpTitle;
        try {
            // The title is a JSON object of localized strings. If the picked value is empty, the
            // raw string is used as is. If parsing throws, for example because the title is not a
            // JSON object, the title becomes empty rather than the raw text.
            Map<String, String> titleMap = parser.fromJson(newsDto.title, typeToken);
            tmpTitle = LocaleFormats.pickLocalizedValue(titleMap);
            tmpTitle = TextUtils.isEmpty(tmpTitle) ? newsDto.title : tmpTitle;
        } catch (Exception ignored) {
            tmpTitle = null;
        }
        this.title = tmpTitle == null ? "" : tmpTitle;
        // The plain-text title feeds list rows; for example, "<b>Delay</b>" becomes "Delay".
        this.normalizedTitle = Jsoup.parse(this.title).text();


        String tmpBody;
        try {
            // The body follows the same rules as the title; the HTML form feeds the WebView, and
            // the stripped form is kept in normalizedBody.
            Map<String, String> bodyMap = parser.fromJson(newsDto.description, typeToken);
            tmpBody = LocaleFormats.pickLocalizedValue(bodyMap);
            tmpBody = TextUtils.isEmpty(tmpBody) ? newsDto.description : tmpBody;
        } catch (Exception ignored) {
            tmpBody = null;
        }
        this.body = tmpBody != null ? tmpBody : "";
        this.normalizedBody = Jsoup.parse(this.body).text();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal exactly when ids match, which is consistent with hashCode.
        return (obj instanceof NewsItem && ((NewsItem) obj).id == id);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.id);
    }
}
