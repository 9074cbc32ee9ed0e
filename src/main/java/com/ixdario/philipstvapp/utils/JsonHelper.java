package com.ixdario.philipstvapp.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class JsonHelper {

    private JsonHelper() {
    }

    /** The numbers of a JSON array, e.g. the child node ids of a menu node. */
    public static List<Integer> toIntegerList(JSONArray array) throws JSONException {
        List<Integer> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getInt(i));
        }
        return list;
    }
}
