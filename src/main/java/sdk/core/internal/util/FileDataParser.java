/*
 * Parses the licence JSON into a FileData. appId is the only required top-level key. All other
 * fields fall back to opt defaults: "" for text, 0 for numbers and false for the flag. Each models
 * entry must hold both internalModel and model. Any JSONException gives null instead of partial
 * data.
 */
package sdk.core.internal.util;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a licence file's JSON into FileData.
 */
public class FileDataParser {
    /**
     * Returns null for null or malformed JSON, or JSON without an appId.
     */
    public static FileData parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            FileData data = new FileData();
            // getString throws if appId is absent, which makes the whole parse return null.
            data.setAppId(object.getString("appId"));
            data.setPackageNameArray(object.optString("packageNameArray"));
            data.setUpdateTimeStamp(object.optLong("updateTimeStamp"));
            data.setServerType(object.optInt("serverType"));
            data.setFmf(object.optInt("fmf"));
            data.setSupportPhysiqueCalculation(object.optBoolean("supportPhysiqueCalculation"));
            JSONArray models = object.optJSONArray("models");
            // When models is missing or not an array, the loop runs zero times and no model is
            // added.
            for (int i = 0; models != null && i < models.length(); i++) {
                JSONObject model = models.getJSONObject(i);
                // An entry without either key throws, so one bad entry makes the whole result
                // null.
                data.getModels().add(new FileData.ModelsBean(model.getString("internalModel"), model.getString("model")));
            }
            return data;
        } catch (JSONException e) {
            return null;
        }
    }
}
