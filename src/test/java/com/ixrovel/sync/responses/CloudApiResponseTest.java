/*
 * Feeds answer text to CloudApiResponse and SubscriptionResponse and checks how the errors array
 * becomes ApiError entries and one CloudAPIError kind. All parsing goes through the fixed resolver
 * TEXTS, so messages can be checked both for a key it knows and for one it does not. Cases cover
 * several errors, lookup by uniqueCode, text that is not JSON or is null, a broken entry, an
 * answer without errors, and a round trip through ApiErrorConverter.
 */
package com.ixrovel.sync.responses;

import android.app.Application;

import com.ixrovel.cloud.services.DialogLifecyle;
import com.ixrovel.json.JsonObject;
import com.ixrovel.sync.ApiError;
import com.ixrovel.sync.CloudAPIError;
import com.ixrovel.util.StringResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cloud's error answers read by the response classes and turned into the app's errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudApiResponseTest {

    /**
     * Knows one key only: error_incorrect_credentials gives fixed text and any other key gives
     * defValue. resolve passes null as that default, and both getString overloads ignore the id.
     */
    private static final StringResolver TEXTS = new StringResolver() {
        @Override
        public String lookup(String key, String defValue) {
            return "error_incorrect_credentials".equals(key) ? "Wrong login or password" : defValue;
        }

        @Override
        public String resolve(String key) {
            return lookup(key, null);
        }

        @Override
        public String getString(int id) {
            return "Unknown error";
        }

        @Override
        public String getString(int id, Object... formatWith) {
            return "Unknown error";
        }
    };

    /**
     * Joins the parts with no escaping, so name and key must hold no quotes or backslashes.
     */
    private static String error(int code, String name, String key, int uniqueCode) {
        return "{\"code\":" + code + ",\"name\":\"" + name + "\",\"i18nKey\":\"" + key + "\",\"uniqueCode\":" + uniqueCode + "}";
    }

    @Test
    public void errorsOfTheAnswerBecomeTheAppsErrors() {
        SubscriptionResponse response = new SubscriptionResponse("{\"errors\":[" + error(401, "ERROR_INCORRECT_CREDENTIALS",
                "error_incorrect_credentials", 1001) + "," + error(403, "TOO_MANY_BOOKS", "", 1005) + "]}", TEXTS);

        assertEquals(2, response.errors.size());
        // With two errors, the kind is expected to come from the first one in the array.
        assertEquals(CloudAPIError.ERROR_INCORRECT_CREDENTIALS, response.getError());
        assertFalse(response.getError().isSuccess());
        assertEquals("Wrong login or password", response.firstError().getMessage());
        assertFalse(response.subscription.isValid());
        ApiError quota = response.errors.get(1);
        assertEquals(CloudAPIError.TOO_MANY_BOOKS, quota.toCloudAPIError());
        assertEquals(DialogLifecyle.TOAST, quota.getDialogLifecycle());
        // Its key is empty, so the message is expected to fall back to the error's name.
        assertEquals("TOO_MANY_BOOKS", quota.getMessage());
    }

    @Test
    public void eachKindOfErrorIsFoundByItsCode() {
        for (CloudAPIError kind : new CloudAPIError[]{CloudAPIError.FAILED_TOO_MANY_DEVICES, CloudAPIError.ERROR_NO_SUBSCRIPTION,
                CloudAPIError.ERROR_NO_ACTIVE_SUBSCRIPTION, CloudAPIError.API_PROTOCOL_NEEDED}) {
            // Each answer carries the kind's own name and uniqueCode, so resolveError must map the
            // code back to that same kind.
            CloudApiResponse response = new CloudApiResponse("{\"errors\":[" + error(400, kind.name(), "", kind.uniqueCode) + "]}", TEXTS);
            assertEquals(kind, response.resolveError());
        }
        // A code expected to match no kind gives UNKNOWN_ERROR.
        assertEquals(CloudAPIError.UNKNOWN_ERROR, CloudAPIError.findByUniqueCode(4242));
    }

    @Test
    public void unreadableAnswerGivesOneGenericError() {
        CloudApiResponse response = new CloudApiResponse("<html>502</html>", TEXTS);
        // Text that is not JSON still yields exactly one error, not an empty list.
        assertEquals(1, response.errors.size());
        assertEquals(CloudAPIError.UNKNOWN_ERROR, response.resolveError());
        // The cast selects the String constructor for the null answer.
        assertEquals(CloudAPIError.UNKNOWN_ERROR, new SubscriptionResponse((String) null, TEXTS).getError());
    }

    @Test
    public void malformedErrorEntryKeepsOnlyTheErrorsBeforeIt() {
        // The middle entry holds only a code. Parsing is expected to stop there, keeping the first
        // error and dropping the third.
        CloudApiResponse response = new CloudApiResponse("{\"errors\":[" + error(401, "ERROR_INCORRECT_CREDENTIALS", "", 1001)
                + ",{\"code\":500},"+ error(403, "TOO_MANY_BOOKS", "", 1005) + "]}", TEXTS);
        assertEquals(1, response.errors.size());
        assertEquals(CloudAPIError.ERROR_INCORRECT_CREDENTIALS, response.resolveError());
    }

    @Test
    public void answerWithoutErrorsIsAValidUnpaidSubscription() {
        SubscriptionResponse response = new SubscriptionResponse("{\"accountUuid\":7,\"accountName\":\"alice\",\"key\":\"k\"}", TEXTS);
        // An answer with no errors key counts as a valid subscription, and its features stay off
        // when the answer names none.
        assertFalse(response.hasErrors());
        assertEquals(CloudAPIError.STATUS_VALID, response.getError());
        assertTrue(response.getError().isSuccess());
        assertTrue(response.subscription.isValid());
        assertEquals(7, response.subscription.getAccountUuid());
        assertFalse(response.subscription.getFeatures().isSync());
        // A plain CloudApiResponse without errors gives NO_ERROR, where SubscriptionResponse gives
        // STATUS_VALID.
        assertEquals(CloudAPIError.NO_ERROR, new CloudApiResponse("{}", TEXTS).resolveError());
    }

    @Test
    public void errorWrittenAsJsonIsReadBack() throws Exception {
        ApiError error = new ApiError(402, "ERROR_NO_SUBSCRIPTION", "no_subscription", 1002, TEXTS);
        JsonObject json = ApiErrorConverter.toJson(error);
        ApiError read = new ApiErrorConverter(TEXTS).fromJson(new JsonObject(json.toString()));
        assertEquals(402, read.code);
        assertEquals("ERROR_NO_SUBSCRIPTION", read.name);
        assertEquals("no_subscription", read.i18nKey);
        assertEquals(CloudAPIError.ERROR_NO_SUBSCRIPTION, read.toCloudAPIError());
        // A missing i18nKey is expected to read as an empty string, not null.
        assertEquals("", new ApiErrorConverter(TEXTS).fromJson(new JsonObject("{\"code\":1,\"name\":\"n\",\"uniqueCode\":2}")).i18nKey);
    }
}
