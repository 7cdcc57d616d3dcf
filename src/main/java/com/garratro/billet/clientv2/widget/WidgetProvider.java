/*
 * Renders each home-screen widget instance from its saved per-widget preferences. onUpdate calls
 * updateWidget once for every id it receives. updateWidget sets background and text colours from
 * the theme setting and reads the widget's stored action. A balance widget shows an account's name
 * and balance; the payment and scan actions show a tag's name and its account's balance, and make
 * a tap open the matching activity. setBalanceText is the shared step that looks up an account and
 * formats its balance; the finished views are pushed to AppWidgetManager only at the end of
 * updateWidget.
 */
package com.garratro.billet.clientv2.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.util.AppUtils;
import app.util.LocaleFormats;

import com.garratro.billet.commonlib.data.dto.Account;
import com.garratro.billet.commonlib.data.dto.NfcTag;

import app.query.AccountQueries;
import app.query.NfcTagQueries;

import app.core.CurrencyUnit;

import enr.transit.maf.R;

import app.widget.WidgetAction;

import app.core.SecurePrefs;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Takes an account id rather than an Account, so tag-based widgets can pass the tag's account
     * id. A missing account leaves the balance text as the layout or the last update left it.
     */
    private static void setBalanceText(RemoteViews views, long accountId) {
        Account account = AccountQueries.findAccountById(accountId);
        if (account == null) {
            return;
        }
        // The number of decimals comes from the account's currency: a currency whose unit reports
        // 2 fraction digits gets a balance with two decimals.
        CurrencyUnit unit = CurrencyUnit.of(account.getCurrency());
        views.setTextViewText(R.id.widget_balance, LocaleFormats.formatDecimal(account.getBalance(), unit.getFractionDigits()));
    }

    /**
     * Builds a fresh RemoteViews for one widget id. Nothing is cached between calls, so every
     * update redraws from preferences and the database.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        NfcTag tag = null;
        Account account = null;
        WidgetAction action = null;
        boolean darkTheme = SecurePrefs.isDarkTheme(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        int fontColor;
        // Both the background and the text colours are set on every update, so a theme change
        // shows on the next refresh.
        if (darkTheme) {
            views.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.bg_widget_dark);
            fontColor = 0xFFFFFFFF;
        } else {
            views.setInt(R.id.widget_content, "setBackgroundResource", R.drawable.bg_widget);
            fontColor = 0xFF000000;
        }
        views.setTextColor(R.id.widget_balance, fontColor);
        views.setTextColor(R.id.widget_account, fontColor);
        // An unset or unrecognized action name makes valueOf throw, and the exception is swallowed
        // here, so action stays null.
        String actionStr = ActivityWidgetConfig.getWidgetPref(context, "Action", appWidgetId);
        try {
            action = WidgetAction.valueOf(actionStr);
        } catch (Exception ignore) {
        }
        // Returning here skips updateAppWidget, so a widget without a valid action keeps whatever
        // it displayed before.
        if (action == null) {
            return;
        }
        switch (action) {
            case BALANCE: {
                views.setImageViewResource(R.id.widget_image, darkTheme ? R.mipmap.img_coins_white : R.mipmap.img_coins_black);
                // The account id is stored as a decimal string. When it is empty no lookup is
                // done, and the name and balance texts are not set.
                String idstr = ActivityWidgetConfig.getWidgetPref(context, "Account", appWidgetId);
                if (!TextUtils.isEmpty(idstr) && idstr != null) {
                    account = AccountQueries.findAccountById(Long.parseLong(idstr));
                }
                if (account != null) {
                    views.setTextViewText(R.id.widget_account, account.getName());
                    setBalanceText(views, account.getId());
                }
                break;
            }
            // Both actions share the tag lookup and the labels, and differ only in icon and target
            // activity.
            case PAY_NFC:
            case SCAN_QR: {
                String idstr = ActivityWidgetConfig.getWidgetPref(context, "Tag", appWidgetId);
                tag = !TextUtils.isEmpty(idstr) ? NfcTagQueries.findTagById(Long.parseLong(idstr)) : null;
                if (tag != null) {
                    views.setTextViewText(R.id.widget_account, tag.getName());
                    setBalanceText(views, tag.getAccountId());
                }
                Intent intent;
                int flags;
                // The tag id extra is added only when the tag was found; without it the opened
                // activity receives no tag id.
                if (action == WidgetAction.PAY_NFC) {
                    views.setImageViewResource(R.id.widget_image, darkTheme ? R.mipmap.img_card_white : R.mipmap.img_card_black);
                    intent = new Intent(context, ActivityPayNfc.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (tag != null) {
                        intent.putExtra("com.garratro.billet.clientv2.TAG_ID", tag.getId());
                    }
                    flags = AppUtils.orFlags(PendingIntent.FLAG_CANCEL_CURRENT);
                } else {
                    views.setImageViewResource(R.id.widget_image, darkTheme ? R.mipmap.img_qr_white : R.mipmap.img_qr_black);
                    intent = new Intent(context, ActivityScanQr.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (tag != null) {
                        intent.putExtra("com.garratro.billet.clientv2.TAG_ID", tag.getId());
                    }
                    flags = AppUtils.orFlags(PendingIntent.FLAG_CANCEL_CURRENT);
                }
                // appWidgetId is the request code, so each widget gets its own PendingIntent and
                // two widgets with different tags don't share extras. FLAG_CANCEL_CURRENT replaces
                // an earlier intent for the same id with the new extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, flags);
                // The whole content area is the tap target, not just the image.
                views.setOnClickPendingIntent(R.id.widget_content, pendingIntent);
                break;
            }
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is updated independently; an id with no valid action is skipped without
        // affecting the others.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
