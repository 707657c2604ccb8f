/*
 * Checks QNBleApi.buildProtocolHandler and generateScaleData on an API made ready by
 * TestSupport.readyApi. One shared Results collects the status of each call in call order, so the
 * final assertion checks both which calls failed and the order they failed in.
 */
package com.qn.device.out;

import static com.qn.device.out.TestSupport.device;
import static com.qn.device.out.TestSupport.readyApi;
import static com.qn.device.out.TestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNBleProtocolDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    @Test
    public void buildProtocolHandlerMakesTheDeviceCurrent() {
        QNBleApi api = readyApi();
        QNBleDevice device = device("AA:00:00:00:06:01", 100, 100, 0);
        TestSupport.Results results = new TestSupport.Results();
        // With no data listener set, buildProtocolHandler returns null and reports
        // ERROR_MISS_DATA_LISTENER before it looks at the delegate.
        api.setDataListener(null);
        assertNull(api.buildProtocolHandler(device, user(0, 0), new QNBleProtocolDelegate() { }, results));
        api.setDataListener(new TestSupport.Recorder());
        // A listener is now set but the delegate is null, so the call fails with
        // ERROR_ILLEGAL_ARGUMENT.
        assertNull(api.buildProtocolHandler(device, user(0, 0), null, results));
        assertNotNull(api.buildProtocolHandler(device, user(0, 0), new QNBleProtocolDelegate() { }, results));
        // Only the device at 06:01 was built into a handler, so disconnecting 06:02 is refused
        // with ERROR_ILLEGAL_ARGUMENT.
        api.disconnectDevice("AA:00:00:00:06:02", results);
        assertEquals(List.of(CheckStatus.ERROR_MISS_DATA_LISTENER, CheckStatus.ERROR_ILLEGAL_ARGUMENT, CheckStatus.OK,
                CheckStatus.ERROR_ILLEGAL_ARGUMENT), results.statuses);
    }

    @Test
    public void generateScaleDataCannotUnpackAnHmac() {
        // An hmac given as plain text cannot be unpacked, so generateScaleData returns null.
        assertNull(readyApi().generateScaleData(user(0, 0), "0001", 70.5, 500, 400, 0, "packed-hmac", new Date()));
    }
}
