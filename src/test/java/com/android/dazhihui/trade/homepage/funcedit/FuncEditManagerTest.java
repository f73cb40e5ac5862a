/*
 * Saves per-page function lists as JSON text through FuncEditManager and reads them back in
 * several ways: by page, filtered by tag or by name, sorted by type, or gathered across pages by
 * tag. Pages are keyed by an int index. A page holding unparseable text, or never saved, loads as
 * an empty list instead of failing.
 */
package com.android.dazhihui.trade.homepage.funcedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FuncEditManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reduces a list to its names so order and content can be compared as one string.
     */
    private static List<String> names(List<FuncInfo> funcs) {
        List<String> names = new ArrayList<>();
        for (FuncInfo func : funcs) {
            names.add(func.name);
        }
        return names;
    }

    @Test
    public void aPageKeptIsLoadedFilteredAndOrdered() {
        FuncEditManager.saveFuncs(context, 0, "[{\"name\":\"新股申购\",\"tag\":\"ipo\",\"type\":2},"
                + "{\"name\":\"国债逆回购\",\"tag\":\"repo\",\"type\":1},{\"name\":\"银证转账\",\"tag\":\"bank\",\"type\":1}]");
        FuncEditManager.saveFuncs(context, 1, "[{\"name\":\"逆回购查询\",\"tag\":\"repo\",\"type\":3}]");

        List<FuncInfo> page = FuncEditManager.loadFuncsForPage(context, 0);
        assertEquals("[新股申购, 国债逆回购, 银证转账]", names(page).toString());
        // An empty argument leaves that criterion out; a tag of "repo" keeps only the repo entry.
        assertEquals("[国债逆回购]", names(FuncEditManager.filterFuncs(page, "repo", "")).toString());
        // The name criterion matches part of a name: "回购" matches "国债逆回购" but not "新股申购".
        assertEquals("[国债逆回购]", names(FuncEditManager.filterFuncs(page, "", "回购")).toString());
        // Ordered by type ascending: the two type-1 entries keep their saved order, then the
        // type-2 entry follows.
        assertEquals("[国债逆回购, 银证转账, 新股申购]", names(FuncEditManager.loadFuncsByType(context, 0)).toString());
        // Given "repo", it gathers the entries tagged repo from pages 0 and 1, in page order.
        assertEquals("[国债逆回购, 逆回购查询]", names(FuncEditManager.loadFuncsByName(context, "repo")).toString());
    }

    @Test
    public void aPageNotKeptOrNotReadIsEmpty() {
        // Saving non-JSON text does not throw; only loading shows it as empty.
        FuncEditManager.saveFuncs(context, 2, "not json");

        assertTrue(FuncEditManager.loadFuncsForPage(context, 2).isEmpty());
        assertTrue(FuncEditManager.loadFuncsForPage(context, 5).isEmpty());
    }
}
