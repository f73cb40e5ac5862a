/*
 * Maps URLs and numeric page ids to FunctionPage classes and opens them on a WindowController.
 * Subclasses supply the accepted hosts, and routeMapper and pageIdMapper hold the targets; each
 * entry point calls initMap before consulting the maps while mapsInitialized is false. openUrl
 * turns a URL into a path, and findRoute resolves it by exact key or by a regex key whose named
 * groups go into the Bundle. The page is then built through its (WindowController, Bundle)
 * constructor and shown with showNext, while interceptUrl and interceptPageId run the same checks
 * without creating a page.
 */
package com.sollenex.fund.commonlib.ui.uiRouter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;

import com.logging.core.Logger;
import com.google.code.regexp.Pattern;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 模块路由基类，根据 hosts 及 PathSegments 映射到对应的 FunctionPage
 */
public abstract class BaseModuleUiRouter implements PageRouter {

    /**
     * Hosts this router accepts; openUrl and interceptUrl return false for a URL whose host is not
     * in this list.
     */
    @Keep
    protected abstract ArrayList<String> getHosts();

    //url匹配映射表
    //Class 对应的 value 为 FunctionPage的子类
    @Keep
    protected Map<String, Class> routeMapper = new HashMap<>();
    //pageId 映射表
    //Class 对应的 value 为 FunctionPage的子类
    @Keep
    protected Map<String, Class> pageIdMapper  = new HashMap<>();

    protected Map<Class, Map<String, Integer>> classIndexes = new HashMap<>();

    /**
     * Gates the lazy initMap call in each entry point; the base initMap sets it, so initMap runs
     * again on later calls only if it stays false.
     */
    protected boolean mapsInitialized = false;

    @Keep
    protected void initMap(){
        mapsInitialized = true;
    }


    @Override
    @Keep
    public boolean openUrl(WindowController controller, String url, Bundle bundle,
                             FunctionPage.ResultListener resultListener, boolean isAnim) {
            // An empty url is logged and reported as handled, returning true, whereas the null and
            // host checks below return false.
            if (FundStringUtil.isEmpty(url)){
                Logger.debug("route url can not be empty!");
                return true;
            }
            Uri uri = Uri.parse(url);

            if (!mapsInitialized){
                initMap();
            }
            {

                if (uri == null || controller == null) {
                    Logger.debug("either uri or controller should not be null!" );
                    return false;
                }

                if (!getHosts().contains(uri.getHost())){
                    Logger.debug("Host do not match! This module should not intercept this url!");
                    return false;
                }
                String path = "/" + TextUtils.join("/", uri.getPathSegments());
                Logger.info("path is : " + path);

                Pair<Class,Bundle> pair = findRoute(path, bundle);
                if (pair != null && FunctionPage.class.isAssignableFrom(pair.first)) {
                    try {
                        // Only a public constructor taking (WindowController, Bundle) is found by
                        // getConstructor; any reflection failure is logged and the method falls
                        // through to return false.
                        FunctionPage functionPage = (FunctionPage) pair.first.getConstructor(new Class[]{WindowController.class,
                                Bundle.class}).newInstance(controller, pair.second);
                        if (functionPage != null) {
                            functionPage.setPageResultListener(resultListener);
                            Logger.info("create page succ! pageId:" + functionPage.getPageID());
                            controller.showNext(functionPage, isAnim);
                            return true;
                        }
                    } catch (Exception e) {
                        logError(-1, e);
                    }
                }
                return false;
            }
    }

    /**
     * Answers whether findRoute would find a target: an exact key first, then each key ending in
     * ")" or "$" compiled as a regex that must match the whole path.
     */
    private boolean matchesRoute(String path) {
        if ( routeMapper.containsKey(path) ) { return true;}
        else {
            for ( Map.Entry<String,Class> entry : routeMapper.entrySet() ) {
                if ( entry.getKey().endsWith(")") || entry.getKey().endsWith("$") ) {
                    //regexp
                    com.google.code.regexp.Pattern p = Pattern.compile( entry.getKey() );
                    com.google.code.regexp.Matcher m = p.matcher( path );
                    if ( m.matches() ) {
                        return true;
                    }
                }
            }
        }
        //not found
        return false;
    }

    /**
     * An exact key returns the caller's bundle unchanged, possibly null; a regex key may add
     * entries to it or create one. Returns null when nothing matches.
     */
    private Pair<Class,Bundle> findRoute(String path, Bundle bundle) {
        if ( routeMapper.containsKey(path) ) {
            return new Pair<>(routeMapper.get( path),bundle);
        }
        else {
            for ( Map.Entry<String,Class> entry : routeMapper.entrySet() ) {
                if ( entry.getKey().endsWith(")") || entry.getKey().endsWith("$") ) {
                    //regexp
                    com.google.code.regexp.Pattern p = Pattern.compile( entry.getKey() );
                    com.google.code.regexp.Matcher m = p.matcher( path );
                    if ( m.matches() ) {
                        // 将命名分组的值写入 bundle
                        for ( String key : m.namedPattern().groupNames() ) {
                            if ( bundle == null ) { bundle = new Bundle(); }
                            bundle.putString(key, m.group( groupIndexOf(m,key) ));
                        }

                        // If several regex keys match, the first in HashMap iteration order wins,
                        // and that order is not defined.
                        return new Pair<>(entry.getValue(),bundle);
                    }
                }
            }
        }
        //not found
        return null;
    }

    private int groupIndexOf(com.google.code.regexp.Matcher matcher, String key) {
        // Adds one to the position the named pattern reports for key, e.g. 0 becomes group 1,
        // because group 0 of a matcher is the whole match; a missing name yields -1.
        int ret = matcher.namedPattern().indexOf(key);
        if ( ret > -1 ) {
            return ret + 1;
        }
        else {
            return -1;
        }
    }

    @Override
    @Keep
    public boolean openPageById(WindowController controller, Integer pageId, Bundle bundle,
                                  FunctionPage.ResultListener resultListener, boolean isAnim) {
        if (!mapsInitialized){
            initMap();
        }

        String pageIdStr = String.valueOf(pageId);
        Logger.info("proguard_lg","pageId:" + pageIdStr);
        // pageIdMapper is keyed by the decimal text of the id, e.g. 1024 as "1024"; -1 never opens
        // a page.
        if (pageId != -1 && pageIdMapper.containsKey(pageIdStr) ) {
            Class clazz = pageIdMapper.get(pageIdStr);
            if(FunctionPage.class.isAssignableFrom(clazz)){
                try {
                    FunctionPage functionPage = (FunctionPage)(clazz.getConstructor(new
                            Class[]{WindowController
                                .class,Bundle.class}).newInstance(controller, bundle));
                    if (functionPage != null) {
                        functionPage.setPageResultListener(resultListener);
                        Logger.info("create page succ! page:" + functionPage.getClass()
                                .getSimpleName() + "|id:" + functionPage.getPageID());
                        controller.showNext(functionPage, isAnim);
                        return true;
                    }
                } catch (Exception e) {
                    logError(pageId, e);
                }
            }
        }

        return false;
    }

    @Override
    @Keep
    public boolean interceptUrl(String url){
        if (FundStringUtil.isEmpty(url)){
            return false;
        }
        Uri uri = Uri.parse(url);
        //拦截指定Host下的URl
        String host = uri.getHost();
        // Unlike openUrl, the host is checked before initMap, so a foreign host never triggers map
        // initialization.
        if(!getHosts().contains(host)){
            //Host 不匹配
            return false;
        }

        if (!mapsInitialized){
            initMap();
        }

        // Same path construction as openUrl, so a URL intercepted here resolves to the same key
        // there.
        String path = "/" + TextUtils.join("/", uri.getPathSegments());
        Logger.info("intercept url :path = " + path);
        return matchesRoute(path);
    }

    @Override
    @Keep
    public boolean interceptPageId(Integer pageId){
        if (pageId == -1) {
            return false;
        }

        if (!mapsInitialized){
            initMap();
        }

        String pageIdStr = String.valueOf(pageId);
        if (pageIdMapper.containsKey(pageIdStr) ) {
            return true;
        }
        return false;
    }

    private void logError(Integer pageId, Throwable e){
        Logger.debug(e.toString());
        LogManager.instance.error(e, true);
    }
}
