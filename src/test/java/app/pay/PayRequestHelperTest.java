/*
 * Parses server answers in JSON with Gson into ResponseResult<PayOrderResult>, runs them through
 * PayRequestHelper's result mapper and checks the PayResult each one becomes.
 */
package app.pay;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.commonapi.entiy.PayOrderResult;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.opensdk.core.pay.dto.PayResult;

import io.reactivex.functions.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayRequestHelperTest {

    /**
     * The unchecked cast lets the parsed result be applied to the mapper as a raw ResponseResult.
     */
    @SuppressWarnings("unchecked")
    private static PayResult verified(String answer) throws Exception {
        ResponseResult<PayOrderResult> result = new Gson().fromJson(answer, new TypeToken<ResponseResult<PayOrderResult>>() {
        }.getType());
        return ((Function<ResponseResult, PayResult>) PayRequestHelper.createPayResultMapper()).apply(result);
    }

    @Test
    public void onlyTheServersPaidVerdictIsAPayment() throws Exception {
        // pay_result 0 is the only success, with code 1000.
        PayResult paid = verified("{\"code\":0,\"data\":{\"pay_result\":0,\"reason\":\"\"}}");
        assertEquals(PayResult.Result.SUCCESS, paid.getResult());
        assertEquals(1000, paid.getCode());

        // pay_result 2 fails with 10015, and pay_result 1 fails with 1001 and carries the server's
        // reason as its message.
        PayResult toConsume = verified("{\"code\":0,\"data\":{\"pay_result\":2}}");
        assertEquals(PayResult.Result.FAILED, toConsume.getResult());
        assertEquals(10015, toConsume.getCode());

        PayResult unpaid = verified("{\"code\":0,\"data\":{\"pay_result\":1,\"reason\":\"Payment not received\"}}");
        assertEquals(PayResult.Result.FAILED, unpaid.getResult());
        assertEquals(1001, unpaid.getCode());
        assertEquals("Payment not received", unpaid.getMsg());

        // A reply without data and a refused call with a non-zero code both fail with 1008.
        assertEquals(1008, verified("{\"code\":0}").getCode());
        PayResult refused = verified("{\"code\":55555,\"msg\":\"User token invalid\"}");
        assertEquals(PayResult.Result.FAILED, refused.getResult());
        assertEquals(1008, refused.getCode());
    }
}
