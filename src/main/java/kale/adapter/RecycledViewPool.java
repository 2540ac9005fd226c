/*
 * Extends RecyclerView's view pool with a map from item keys to integer view types, exposed
 * through getTypePool.
 */
package kale.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.HashMap;

/**
 *
 *  RecyclerView的缓存池，用于多类型模式
 *
 */
public class RecycledViewPool extends RecyclerView.RecycledViewPool {

    // 用于Item的type的管理
    private HashMap<Object, Integer> typePool = new HashMap<>();

    public HashMap<Object, Integer> getTypePool() {
        return typePool;
    }

}
