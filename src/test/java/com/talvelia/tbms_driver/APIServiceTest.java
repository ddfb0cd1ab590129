/*
 * Calls APIService endpoints directly, with no screen involved, and checks the parsed reply bodies
 * against the server data that Screens.resetServer restores before each test. One test reads the
 * mileage prices, a message list and a Worldpay nonce reply. One completes a job twice to show
 * that the second call is refused. One asks the server for the expiry state of two drivers.
 */
package com.talvelia.tbms_driver;

import com.talvelia.tbms_driver.changes.ExpireResponse;
import com.talvelia.tbms_driver.changes.ResponseWorldPayNonce;
import com.talvelia.tbms_driver.network.APIService;
import com.talvelia.tbms_driver.network.ServiceGenerator;
import com.talvelia.tbms_driver.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The APIService calls that no screen makes, against the stand-in, read through their reply models. */
@RunWith(RobolectricTestRunner.class)
public class APIServiceTest {

    /**
     * A single service instance per test object. Each call runs synchronously through Retrofit's
     * execute(), so the assertions read the reply body on the test thread.
     */
    private final APIService api = ServiceGenerator.getService();

    @Before
    public void setUp() throws Exception {
        Screens.resetServer();
    }

    @Test
    public void pricesMessagesAndWorldpayComeBackAsTheirReplies() throws Exception {
        ResponseBiddingList prices = api.vehicle_mileage_price("demo", Constants.vehicle_mileage_price).execute().body();
        assertEquals("OK", prices.getrESULT());
        assertEquals(3, prices.getdATA().size());

        assertEquals("I am on my way", api.messages(Constants.messages, "11", Constants.deviceType, "demo")
                .execute().body().getdATA().get(0).getMessage());

        ResponseWorldPayNonce paid = api.world_pay_nonce("Alex Morgan", "21.00", "demo", "GBP", "London Bridge Station",
                "Taxi service", "1005", "card-token").execute().body();
        assertNull(paid.getdATA().getPaymentStatus());   // the stand-in declines every payment
    }

    @Test
    public void jobCompleteWithTheSignatureInTheQueryCompletesTheJob() throws Exception {
        assertEquals("Job Completed", api.getResonseDriverJobComplete("1004", "11", "demo", "3", "c2lnbmF0dXJl")
                .execute().body().getdATA().getMsg());
        assertEquals("Completed", Screens.job("1004").getString("job_status"));
        // The same call is made again after the job is already Completed, and the server now
        // refuses it.
        assertEquals("Job can not be Completed", api.getResonseDriverJobComplete("1004", "11", "demo", "3", "c2lnbmF0dXJl")
                .execute().body().getdATA().getMsg());
    }

    @Test
    public void expireDriverReportsTheExpiredDriverFromTheServersData() throws Exception {
        ExpireResponse.Expire expired = api.expireDriver("demo", Constants.expire_driver, "13").execute().body().getdATA();
        assertEquals("yes", expired.getExpired());
        assertEquals("2020-06-30", expired.getExpiryDate());
        // Driver 11, the driver1 login of the other tests, is reported as not expired, unlike
        // driver 13.
        assertEquals("no", api.expireDriver("demo", Constants.expire_driver, "11").execute().body().getdATA().getExpired());
    }
}
