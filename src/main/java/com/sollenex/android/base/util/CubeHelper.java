/*
 * Follows or unfollows a cube with an optimistic update, and maps cube level strings and markets
 * to colors and drawables. followCubeWithShare flips the cube's following flag and follower count
 * at once and sends the matching request on the IO scheduler. On a false result or an error it
 * flips them back. The CubeFollowListener hears onFollowStart after subscribing, then
 * onFollowSuccess or onFollowFailure. The level helpers share one mapping from the listed level
 * strings to blue, orange, yellow or grey resources, with blue level 1 for an empty level and grey
 * for unknown ones.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.RequestHelper;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.stockmodule.model.Market;
import com.sollenex.temp.AppBaseActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CubeHelper {

    /**
     * Same as followCubeWithShare with the share prompt enabled.
     */
    public static void followCube(final Cube cube, final AppBaseActivity context,
            final CubeFollowListener callback) {
        followCubeWithShare(cube, context, callback, true);
    }

    /**
     * The request is chosen from the state before the flip: requestBooleanDirect when already
     * following, requestBoolean otherwise. The subscription is registered with the activity
     * through addSubscription.
     */
    public static void followCubeWithShare(final Cube cube, final AppBaseActivity context,
            final CubeFollowListener callback, final boolean needShare) {
        Context baseContext = context.getBaseContext();
        Observable<Boolean> observable;
        if (cube.isFollowing()) {

            ApiManager.getInstance();
            observable = RequestHelper.requestBooleanDirect(ApiManager.getApiClient(), cube.getSymbol());

        } else {

            ApiManager.getInstance();
            observable = RequestHelper.requestBoolean(ApiManager.getApiClient(), cube.getSymbol());

        }

        // Optimistic update before any response: e.g. an unfollowed cube with 5 followers becomes
        // followed with 6. When unfollowing, the count is floored at 0.
        cube.setFollowing(!cube.isFollowing());
        if (cube.isFollowing()) {
            cube.setFollowerCount(cube.getFollowerCount() + 1);
        } else {
            cube.setFollowerCount(
                    Math.max(0, cube.getFollowerCount() - 1));
        }

        // The request runs on IO, and observeOn delivers both callbacks on the main thread, where
        // the share dialog and the listener calls run.
        context.addSubscription(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // A false result undoes the optimistic flip by the same rule: 6 goes back
                        // to 5. An unfollow from 0 that was floored at 0 ends at 1 after the undo
                        // adds one.
                        if (!aBoolean) {
                            cube.setFollowing(
                                    !cube.isFollowing());
                            if (cube.isFollowing()) {
                                cube.setFollowerCount(
                                        cube.getFollowerCount() + 1);
                            } else {
                                cube.setFollowerCount(
                                        Math.max(0, cube.getFollowerCount() - 1));
                            }

                        } else if (cube.isFollowing() && needShare) {
                            StatusUtil.showShareDialog(
                                    baseContext.getString(R.string.share_to_friends),
                                    baseContext
                                            .getString(R.string.tip_share_cube_follow, cube
                                                            .getName(),
                                                    cube.getSymbol(),
                                                    cube.getNetValue()), cube.getSymbol(),
                                    "cube", context);
                        }
                        // Called after a false result as well, with the cube already reverted, so
                        // the cube's state, not the callback name, tells whether the change held.
                        callback.onFollowSuccess(cube);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error undoes the flip the same way and then reports failure. An
                        // Exception gets an error dialog on the activity, while any other
                        // Throwable is only logged.
                        cube.setFollowing(!cube.isFollowing());
                        if (cube.isFollowing()) {
                            cube.setFollowerCount(cube.getFollowerCount() + 1);
                        } else {
                            cube.setFollowerCount(
                                    Math.max(0, cube.getFollowerCount() - 1));
                        }
                        callback.onFollowFailure(cube);
                        if (throwable instanceof Exception) {
                            DialogHelper
                                    .showErrorDialog(throwable, context);
                        } else {
                            LogManager.instance.error(throwable);
                        }
                    }
                }));
        // Called after subscribing. Results are delivered through the main-thread scheduler, so a
        // call made on the main thread reaches onFollowStart before any result callback.
        callback.onFollowStart(cube);

    }

    /**
     * True for symbols starting with sp in any letter case, e.g. "SP01" or "sp01"; null gives
     * false.
     */
    public static boolean isSpecialSymbol(String symbol) {
        return null != symbol && symbol.toLowerCase()
                .startsWith("sp");
    }

    /**
     * Builds a two-stop gradient from a level's begin and end color resources, resolved through
     * ResourceUtil.getColor; type is passed straight to setShape. A null or empty level gives blue
     * level 1, the four named levels get their own colors, and anything else gets grey level 1.
     */
    public static GradientDrawable createGradientDrawable(String level,
            GradientDrawable.Orientation orientation, int type) {
        int startColor;
        int endColor;

        if (TextUtils.isEmpty(level)) {
            startColor = R.color.gradient_blu_level1_begin;
            endColor = R.color.gradient_blu_level1_end;
        } else {
            switch (level) {
                case "疯狂过山车":
                    startColor = R.color.gradient_org_level1_begin;
                    endColor = R.color.gradient_org_level1_end;
                    break;
                case "上蹿下跳":
                    startColor = R.color.gradient_yel_begin;
                    endColor = R.color.gradient_yel_end;
                    break;
                case "稳如泰山":
                    startColor = R.color.gradient_blu_level2_begin;
                    endColor = R.color.gradient_blu_level2_end;
                    break;
                case "小浪花":
                    startColor = R.color.gradient_blu_level3_begin;
                    endColor = R.color.gradient_blu_level3_end;
                    break;
                default:
                    startColor = R.color.gradient_gry_level1_begin;
                    endColor = R.color.gradient_gry_level1_end;
                    break;
            }
        }
        GradientDrawable gradientDrawable = new GradientDrawable(orientation,
                new int[]{ResourceUtil.getColor(startColor), ResourceUtil.getColor(endColor)});
        gradientDrawable.setShape(type);
        return gradientDrawable;
    }

    /**
     * Returns the begin color of the level's gradient, using the same mapping as
     * createGradientDrawable. The extra explicit case yields the same grey as the default.
     */
    public static int getGradientColor(String level) {
        int color;
        if (TextUtils.isEmpty(level)) {
            color = R.color.gradient_blu_level1_begin;
        } else {
            switch (level) {
                case "关停":
                    color = R.color.gradient_gry_level1_begin;
                    break;
                case "疯狂过山车":
                    color = R.color.gradient_org_level1_begin;
                    break;
                case "上蹿下跳":
                    color = R.color.gradient_yel_begin;
                    break;
                case "稳如泰山":
                    color = R.color.gradient_blu_level2_begin;
                    break;
                case "小浪花":
                    color = R.color.gradient_blu_level3_begin;
                    break;
                default:
                    color = R.color.gradient_gry_level1_begin;
                    break;
            }
        }
        return ResourceUtil.getColor(color);
    }

    /**
     * Returns a drawable resource id rather than a resolved color, following the same level
     * mapping.
     */
    public static int getGradientDrawableRes(String level) {
        int id;
        if (TextUtils.isEmpty(level)) {
            id = R.drawable.gradient_blu_level1;
        } else {
            switch (level) {
                case "关停":
                    id = R.drawable.gradient_gry_level1;
                    break;
                case "疯狂过山车":
                    id = R.drawable.gradient_org_level1;
                    break;
                case "上蹿下跳":
                    id = R.drawable.gradient_yel;
                    break;
                case "稳如泰山":
                    id = R.drawable.gradient_blu_level2;
                    break;
                case "小浪花":
                    id = R.drawable.gradient_blu_level3;
                    break;
                default:
                    id = R.drawable.gradient_gry_level1;
                    break;
            }
        }
        return id;
    }

    /**
     * Maps the market to its rounded background. Any market other than US, HK or CN falls back to
     * the US drawable, and a null market throws NullPointerException from the switch.
     */
    public static int getMarketBackground(Market mMarket) {
        switch (mMarket) {
            case US:
                return R.drawable.market_us_round_corner_bg;
            case HK:
                return R.drawable.market_hk_round_corner_bg;
            case CN:
                return R.drawable.market_cn_round_corner_bg;
        }
        return R.drawable.market_us_round_corner_bg;
    }

    /**
     * Callbacks for followCubeWithShare. Each receives the same Cube instance, whose following
     * flag and count have already been updated or reverted.
     */
    public interface CubeFollowListener {

        void onFollowStart(Cube cube);

        void onFollowSuccess(Cube cube);

        void onFollowFailure(Cube cube);
    }
}
