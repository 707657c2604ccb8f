/*
 * Keeps the licence values in force as static fields for the whole process. save replaces all five
 * fields from one FileData in a single call and needs a non-null argument.
 */
package sdk.core.internal.util;

import com.qn.device.bean.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * The licence data in force, written only through save.
 */
public class FileDataStore {
    public static String appId = "";
    public static long updateTimeStamp;
    public static List<FileData.ModelsBean> models = new ArrayList<>();
    public static int fmf;
    /**
     * This is the only private field, so it can be read only through isSupportPhysiqueCalculation.
     */
    private static boolean supportPhysiqueCalculation;

    public static void save(FileData data) {
        appId = data.getAppId();
        updateTimeStamp = data.getUpdateTimeStamp();
        // Stores the list that getModels returns instead of adding to the old one.
        models = data.getModels();
        fmf = data.getFmf();
        supportPhysiqueCalculation = data.isSupportPhysiqueCalculation();
    }

    public static boolean isSupportPhysiqueCalculation() {
        return supportPhysiqueCalculation;
    }
}
