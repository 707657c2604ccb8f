package sdk.core.internal.config;

import com.qingniu.scale.model.BleScaleConfig;
import com.qn.device.constant.QNUnit;

/**
 * Maps the SDK's weight units (QNUnit) to the scale's unit codes; any other value is kg.
 */
public class UnitMapper {
    public static int toScaleUnit(int unit) {
        switch (unit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return BleScaleConfig.UNIT_LB;
            case QNUnit.WEIGHT_UNIT_JIN:
                return BleScaleConfig.UNIT_JIN;
            case QNUnit.WEIGHT_UNIT_ST:
                return BleScaleConfig.UNIT_ST;
            default:
                return BleScaleConfig.UNIT_KG;
        }
    }
}
