package sdk.core.internal.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Chooses the body-fat algorithm for a user.
 */
public class AlgorithmUtils {
    /**
     * The scale's algorithm numbers of athletes are their plain number plus this.
     */
    private static final int ATHLETE_OFFSET = 10;

    /**
     * 0, the device's own algorithm, for a user without shape and goal; -1 for a combination
     * that has no algorithm.
     */
    public static int getAlgorithm(UserShape shape, UserGoal goal) {
        return shape == UserShape.SHAPE_NONE && goal == UserGoal.GOAL_NONE ? 0 : -1;
    }

    /**
     * The number that a user-management scale knows the algorithm by; athleteType 1 takes the
     * athlete variant.
     */
    public static int convertAlgorithm(int athleteType, int algorithm) {
        return athleteType == 1 ? algorithm + ATHLETE_OFFSET : algorithm;
    }
}
