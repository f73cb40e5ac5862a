/*
 * Callback contracts for cube search. CubeSelectCallback is a Presenter that loads results and
 * handles a selection, and CubeListCallback receives cube lists with their key and hasNext flag.
 */
package com.sollenex.android.common.search.listener;

import com.sollenex.android.cube.model.Cube;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;

public class CubeSearchCallbacks {
    public interface CubeListCallback {
        void onCubesReceived(ArrayList<Cube> cubes);

        void onCubesLoaded(String key, ArrayList<Cube> cubes, boolean hasNext);
    }

    public interface CubeSelectCallback extends Presenter {
        // 载入新搜索结果
        void loadCubes(String keyword, int rows, int requestType, boolean local);

        // 选中搜索结果
        void onCubeSelected(Cube cube);
    }
}
