/*
 * Keeps the app's route table. Each load takes the table saved in preferences, falls back to the
 * bundled dj_route.json asset, compiles each route's uri into a regex, then subscribes to the
 * trade API for newer tables. A received table replaces the current one only when its deployTime
 * is newer; it is compiled first and then saved to preferences, so the next load starts from it.
 * One instance is created lazily and shared by later loads.
 */
package com.sollenex.fund.commonlib.statemachine;

import android.content.Context;

import com.logging.core.Logger;
import com.google.code.regexp.Pattern;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventManager;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.DJEvent;
import com.sollenex.fund.commonlib.model.appconf.RouteTable;
import com.sollenex.fund.commonlib.prefs.AppPreferences;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.utils.CacheDirectories;

public class RouteTableLoader {
    /**
     * 本地storage持有
     */
    private RouteTable routeTable;
    private Context appContext;

    /**
     * Created on the first load; later loads reuse it along with its application context.
     */
    private static RouteTableLoader instance = null;

    /**
     * Each call rereads the table and adds another update subscription.
     */
    public static void load(Context context) {
        if (instance == null) {
            instance = new RouteTableLoader(context);
        }
        instance.loadRouteTable();
    }

    private RouteTableLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    private void loadRouteTable() {
        // load for storage
        routeTable = AppPreferences.getInstance().getRouteTable();
        if (routeTable == null) {
            // if not, reading asset.
            String route = CacheDirectories.readAsset(appContext, "dj_route.json");
            Logger.debug("route = " + route);
            try {
                routeTable = GsonHolder.getGson().fromJson(route, RouteTable.class);
            } catch (Exception e) {
                TrackEvent trackEvent = new DJEvent(9999, 9999);
                trackEvent.addProperty("exception", "路由表读取失败");
                EventManager.getInstance().report(trackEvent);
                Logger.error("RouteTable file format error in asset");
                LogManager.instance.error(e);
            }
        }
        compilePatterns(routeTable);

        subscribeRouteUpdates();
    }

    private void compilePatterns(RouteTable routeTable) {
        // A null table or route list means there is nothing to compile. A route whose uri fails to
        // compile gets no new pattern, and the remaining routes are still compiled.
        if (routeTable == null || routeTable.routes == null) {
            return;
        }
        for (RouteTable.Route r : routeTable.routes) {
            try {
                r.pattern = Pattern.compile(r.uri);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    private void subscribeRouteUpdates() {
        HttpSubscriber<RouteTable> subscriber = new HttpSubscriber<RouteTable>() {
            @Override
            public void onNext(RouteTable obj) {
                applyRouteTable(obj);
            }

            public void applyRouteTable(RouteTable table) {
                if (table == null) {
                    return;
                }
                // Accepted when there is no current table, the current one has no deployTime, or
                // the new deployTime compares greater. A new table without a deployTime never
                // replaces one that has it, and an equal deployTime is ignored.
                if (routeTable == null || routeTable.deployTime == null ||
                        (table.deployTime != null &&
                                routeTable.deployTime.compareTo(table.deployTime) < 0)) {
                    try {
                        compilePatterns(table);
                        // Assigned after compilePatterns, so the new table is stored with its
                        // patterns already compiled.
                        routeTable = table;
                        // Persisting it means the next loadRouteTable starts from this table
                        // instead of the asset.
                        AppPreferences.getInstance().setRouteTable(table);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        };
        FundHttpManager.getInstance().getTradeApi().subscribe(subscriber);
    }

}
