package com.jalnetro.jalnetro.other;

public class DemoUtils {
    /** Dishes added so far by CategoriesListAdapter.selectDishes. */
    public static int SELECTED_DISHES_NUMBER = 0;
}
