package sdk.core.internal.util;

import com.qingniu.scale.model.BleScaleConfig;

import java.util.Locale;

/**
 * Converts kilograms to a scale unit (BleScaleConfig's codes): 1 kg = 2.20462 lb = 2 jin =
 * 0.157473 st.
 */
public class WeightConverter {
    public static double convertWeight(double kg, int scaleUnit) {
        switch (scaleUnit) {
            case BleScaleConfig.UNIT_LB:
                return kg * 2.20462;
            case BleScaleConfig.UNIT_JIN:
                return kg * 2;
            case BleScaleConfig.UNIT_ST:
                return kg * 0.157473;
            default:
                return kg;
        }
    }

    /**
     * One decimal and the unit's name, as "154.3lb".
     */
    public static String formatWeight(double kg, int scaleUnit) {
        String[] names = {"kg", "lb", "jin", "st"};
        int index = scaleUnit >= BleScaleConfig.UNIT_KG && scaleUnit <= BleScaleConfig.UNIT_ST ? scaleUnit - BleScaleConfig.UNIT_KG : 0;
        return String.format(Locale.US, "%.1f%s", convertWeight(kg, scaleUnit), names[index]);
    }
}
