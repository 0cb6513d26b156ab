/*
 * JSONObject subclass whose two constructors pass straight to the matching JSONObject ones.
 */
package com.renvalor.commonobjects.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectExt extends JSONObject {

    public JSONObjectExt() {
        super();
    }

    public JSONObjectExt(String json) throws JSONException {
        super(json);
    }
}
