package com.qn.device.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a licence file: which app and packages it is for, the scale models it allows and
 * its feature flags. FileDataParser fills it from JSON whose keys are the field names.
 */
public class FileData {
    private String appId;
    private String packageNameArray;
    private long updateTimeStamp;
    private int serverType;
    private int fmf;
    private boolean supportPhysiqueCalculation;
    private List<ModelsBean> models = new ArrayList<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Accepted package names, separated by commas; empty for any package.
     */
    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public int getFmf() {
        return fmf;
    }

    public void setFmf(int fmf) {
        this.fmf = fmf;
    }

    public boolean isSupportPhysiqueCalculation() {
        return supportPhysiqueCalculation;
    }

    public void setSupportPhysiqueCalculation(boolean supportPhysiqueCalculation) {
        this.supportPhysiqueCalculation = supportPhysiqueCalculation;
    }

    public List<ModelsBean> getModels() {
        return models;
    }

    public static class ModelsBean {
        private String internalModel;
        private String model;

        public ModelsBean(String internalModel, String model) {
            this.internalModel = internalModel;
            this.model = model;
        }

        public String getInternalModel() {
            return internalModel;
        }

        public String getModel() {
            return model;
        }
    }
}
