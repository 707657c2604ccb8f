/*
 * Checks how QNBleApi builds users and converts units. One test converts built users with
 * toBleUser and reads back height, gender, age and athlete type. Another calls buildUser several
 * times, each time fixing one more argument, so the shared Results shows which check fails first
 * for each set of arguments. A third shows that the configured unit is read when connectDevice
 * runs. The last checks numeric and text weight conversion.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.readyApi;
import static com.qn.device.out.TestSupport.yearsAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {
    @Test
    public void buildUserGivesTheScaleItsBody() {
        QNBleApi api = readyApi();
        TestSupport.Results results = new TestSupport.Results();
        QNUser man = api.buildUser("man", 175, "male", yearsAgo(30), results);
        QNUser woman = api.buildUser("woman", 160, "female", yearsAgo(25), 1, results);
        // toBleUser is given the user itself as its first argument and false as its second, for
        // both users.
        BleUser bleMan = man.toBleUser(man, false);
        BleUser bleWoman = woman.toBleUser(woman, false);
        // "male" maps to gender 1 and "female" maps to 0, and birthdays from yearsAgo give exact
        // ages of 30 and 25.
        assertEquals(List.of(175, 1, 30), List.of(bleMan.getHeight(), bleMan.getGender(), bleMan.calcAge()));
        // The woman was built with athlete type 1 through the overload that takes it, and that
        // value carries through to the BleUser.
        assertEquals(List.of(160, 0, 25, 1), List.of(bleWoman.getHeight(), bleWoman.getGender(), bleWoman.calcAge(), bleWoman.getAthleteType()));
        assertEquals(List.of(CheckStatus.OK, CheckStatus.OK), results.statuses);
    }

    @Test
    public void buildUserReportsTheFirstBadValue() {
        QNBleApi api = readyApi();
        TestSupport.Results results = new TestSupport.Results();
        UserShape shape = UserShape.SHAPE_NONE;
        UserGoal goal = UserGoal.GOAL_NONE;
        // Everything is wrong here, but only ERROR_USER_GENDER is reported, so gender is checked
        // first and the match is case-sensitive: "Male" fails while "male" passes on the next
        // line.
        assertNull(api.buildUser(null, 175, "Male", yearsAgo(-1), 2, shape, goal, -1, -1, -1, results));
        assertNull(api.buildUser(null, 175, "male", yearsAgo(-1), 2, shape, goal, -1, -1, -1, results));
        // A birthday one year in the future fails with ERROR_USER_BIRTHDAY, and athlete type 2
        // fails on the next line.
        assertNull(api.buildUser("u", 175, "male", yearsAgo(-1), 2, shape, goal, -1, -1, -1, results));
        assertNull(api.buildUser("u", 175, "male", yearsAgo(30), 2, shape, goal, -1, -1, -1, results));
        // From here on, the double argument, then the index, then the secret are set to -1 in
        // turn, and each reports ERROR_ILLEGAL_ARGUMENT.
        assertNull(api.buildUser("u", 175, "male", yearsAgo(30), 1, shape, goal, -1, -1, -1, results));
        assertNull(api.buildUser("u", 175, "male", yearsAgo(30), 1, shape, goal, 0, -1, -1, results));
        assertNull(api.buildUser("u", 175, "male", yearsAgo(30), 1, shape, goal, 0, 0, -1, results));
        assertEquals(List.of(CheckStatus.ERROR_USER_GENDER, CheckStatus.ERROR_USER_ID_EMPTY, CheckStatus.ERROR_USER_BIRTHDAY,
                CheckStatus.ERROR_USER_ATHLETE_TYPE, CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.ERROR_ILLEGAL_ARGUMENT,
                CheckStatus.ERROR_ILLEGAL_ARGUMENT), results.statuses);
    }

    @Test
    public void theConfigUnitReachesTheNextConnect() {
        QNBleApi api = readyApi();
        api.setDataListener(new TestSupport.Recorder());
        api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_LB);
        api.connectDevice(TestSupport.device("AA:00:00:00:01:01", 100, 100, 0), null, new TestSupport.Results());
        // The unit is set back to kg after connecting, but the scale config keeps lb, so the unit
        // is copied when connectDevice runs.
        api.getConfig().setUnit(QNUnit.WEIGHT_UNIT_KG);
        assertEquals(BleScaleConfig.UNIT_LB, ScaleConfigManager.getInstance().getScaleConfig().getScaleUnit());
    }

    @Test
    public void weightsConvertToEachUnit() {
        QNBleApi api = readyApi();
        // 70 kg is 154.3 lb at about 2.2046 lb per kg, and 140 jin at 2 jin per kg.
        assertEquals(154.3, api.convertWeight(70, QNUnit.WEIGHT_UNIT_LB), 0.05);
        assertEquals(140, api.convertWeight(70, QNUnit.WEIGHT_UNIT_JIN), 0.05);
        assertEquals(70, api.convertWeight(70, QNUnit.WEIGHT_UNIT_KG), 0.05);
        // 70 / 6.35 is about 11.02 stone, which shows as "11.0st" with the unit name attached.
        assertEquals("11.0st", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_ST));
        assertEquals("140.0jin", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_JIN));
        assertEquals("70.0kg", api.convertWeightWithTargetUnit(70, QNUnit.WEIGHT_UNIT_KG));
    }
}
