/*
 * Unit tests of the shared helpers, run without a network: the bounded TasksBuffer and
 * ContextBuffer, TasksExecutor, JsonUtils and NotEmptyJsonParamsRetriever parameter checks,
 * ErrorCodes translation and ConfigBase lookups. Each bad JSON parameter must fail with the
 * JSON-RPC INVALID_PARAMS code, and the other failures get their own codes.
 */
package ee.talrolor.azca.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;

import ee.talrolor.azca.common.CertificationException;
import ee.talrolor.azca.common.ErrorCodes;
import ee.talrolor.azca.common.enums.CertType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.configuration.ConfigurationException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommonLibraryTest {

    /**
     * JSON-RPC code that every rejected parameter below is expected to carry.
     */
    private static final int INVALID_PARAMS = JSONRPC2Error.INVALID_PARAMS.getCode();

    @Test
    void tasksBufferKeepsRemovesAndDropsTheEldestPastItsSize() throws Exception {
        // Holds at most two tasks.
        TasksBuffer<String> buffer = new TasksBuffer<>(2);
        FutureTask<String> a = new FutureTask<>(() -> "a"), b = new FutureTask<>(() -> "b"), c = new FutureTask<>(() -> "c");
        buffer.addTask(a, 1);
        buffer.addTask(b, 2);
        // An ID already in use is refused while its task is still held.
        assertThrows(Exception.class, () -> buffer.addTask(c, 2));
        // A third task in a buffer of two drops the eldest, so ID 1 is gone while ID 2 stays.
        buffer.addTask(c, 3);
        assertNull(buffer.getTask(1));
        assertSame(b, buffer.getTask(2));
        buffer.removeTask(2);
        assertNull(buffer.getTask(2));
        // This overload draws the ID from the given Random and returns it; the fixed seed makes
        // the run repeatable.
        long id = buffer.addTask(a, new java.util.Random(7));
        assertSame(a, buffer.getTask(id));
    }

    @Test
    void contextBufferRefusesALiveDuplicateAndReplacesAnExpiredOne() throws Exception {
        ContextBuffer<Long, Context> buffer = new ContextBuffer<>(2, false);
        // One context expires a minute from now and the other a millisecond ago, going by the
        // times passed to Context.
        Context live = new Context(System.currentTimeMillis() + 60000), expired = new Context(System.currentTimeMillis() - 1);
        buffer.addContext(1L, live);
        // A second context under a key whose context has not expired fails with InternalError.
        assertThrows(InternalError.class, () -> buffer.addContext(1L, new Context(0)));
        buffer.addContext(2L, expired);
        Context fresh = new Context(System.currentTimeMillis() + 60000);
        // Key 2's context has expired, so the new one replaces it without error.
        buffer.addContext(2L, fresh);
        assertSame(fresh, buffer.getContext(2L));
        // With keys 1 and 2 held at capacity 2, adding key 3 evicts key 1, the eldest.
        buffer.addContext(3L, live);
        assertNull(buffer.getContext(1L));
        buffer.removeContext(3L);
        assertNull(buffer.getContext(3L));
    }

    @Test
    void tasksExecutorRunsWhatItIsGiven() throws Exception {
        TasksExecutor executor = new TasksExecutor(1, 2, 1);
        executor.start();
        FutureTask<String> task = new FutureTask<>(() -> "done");
        // execute returns true when it accepts the task; get then blocks until the executor has
        // run it.
        assertTrue(executor.execute(task));
        assertEquals("done", task.get());
        executor.stop();
    }

    @Test
    void jsonHelpersAcceptValidParametersAndRejectOthersWithInvalidParams() throws Exception {
        JsonUtils.checkPhoneNumber("+994501234567", "phoneNumber");
        JsonUtils.checkUserId("012345");
        assertEquals(CertType.BUSINESS_SIGN, JsonUtils.getCertType(2));
        // 42 goes through the mobile ID form and comes back as 42.
        assertEquals(42, JsonUtils.getRawTransactionId(JsonUtils.getMobileIdTransactionId(42)));
        assertTrue(JsonUtils.isSmartCardTransaction("s7"));
        // Raw serial 1234 becomes "A" followed by eight zero-padded digits: A00001234.
        assertEquals("A00001234", JsonUtils.fromRawCardSerialNum(1234));
        // Each bad input must throw a JSONRPC2Error with INVALID_PARAMS, among them a phone number
        // without the leading + and country code, an empty string value and the invalid Base64
        // "@@".
        for (org.junit.jupiter.api.function.Executable bad : new org.junit.jupiter.api.function.Executable[] {
            () -> JsonUtils.checkPhoneNumber("0501234567", "phoneNumber"),
            () -> JsonUtils.checkUserId("12345a"),
            () -> JsonUtils.getCertType(9),
            () -> JsonUtils.getLanguageId("xx"),
            () -> JsonUtils.getRawTransactionId("x1"),
            () -> JsonUtils.resultToNamedParams(null, "result"),
            () -> new NotEmptyJsonParamsRetriever(Map.of("name", "")).getString("name"),
            () -> JsonUtils.getOptBase64Bytes(new NotEmptyJsonParamsRetriever(Map.of("b", "@@")), "b", null),
        }) {
            assertEquals(INVALID_PARAMS, assertThrows(JSONRPC2Error.class, bad).getCode());
        }
        // A negative HSM transaction ID counts as an internal error, not as a bad parameter.
        assertEquals(JSONRPC2Error.INTERNAL_ERROR.getCode(),
                assertThrows(JSONRPC2Error.class, () -> JsonUtils.getHsmTransactionId(-1)).getCode());
        // "AQI=" is the Base64 form of the bytes 1 and 2.
        assertArrayEquals(new byte[] {1, 2}, JsonUtils.getOptBase64Bytes(new NotEmptyJsonParamsRetriever(Map.of("b", "AQI=")), "b", null));
        JSONRPC2Error mandatory = assertThrows(JSONRPC2Error.class,
                () -> new NotEmptyJsonParamsRetriever(Map.of()).getOptParamAsMandatory("pin", "smart card"));
        assertEquals("pin must be set in case of smart card", mandatory.getMessage());
    }

    @Test
    void errorCodesTranslateCertificationFailuresWithTheirCode() {
        // The CertificationException is taken out of the ExecutionException, and its code 2021 and
        // its message carry over unchanged.
        JSONRPC2Error error = ErrorCodes.translateException(new ExecutionException(new CertificationException(2021, "not valid")));
        assertEquals(2021, error.getCode());
        assertEquals("not valid", error.getMessage());
        // Code 1002 prefixes its text with "Service overloaded: ".
        assertEquals("Service overloaded: queue full", ErrorCodes.createJSONRPC2Error(1002, "queue full").getMessage());
    }

    @Test
    void configReportsAMissingKey(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("app.properties");
        Files.writeString(file, "name=value\nport=8083\n");
        // ConfigBase is used through an empty anonymous subclass reading the temporary properties
        // file.
        ConfigBase config = new ConfigBase(file.toString()) {
        };
        assertEquals("value", config.getStringNotNull("name"));
        assertEquals(8083, config.getIntNotNull("port"));
        // A missing key throws ConfigurationException for both the string and the int getter,
        // rather than returning null or zero.
        assertThrows(ConfigurationException.class, () -> config.getStringNotNull("missing"));
        assertThrows(ConfigurationException.class, () -> config.getIntNotNull("missing"));
    }
}
