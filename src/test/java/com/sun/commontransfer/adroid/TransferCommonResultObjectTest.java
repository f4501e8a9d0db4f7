/*
 * Checks the three stock replies built from one request: success, failure with a given message,
 * and unknown action. Each reply is read back through the static getters and TransferObject's own.
 */
package com.sun.commontransfer.adroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SandboxTestRunner.class)
public class TransferCommonResultObjectTest {

	@Test
	public void successFailAndUnknownActionReplies() {
		TransferObject request = TransferObjectTest.packageWith("echo", 0, 0);

		TransferObject success = TransferCommonResultObject.generateCommonSuccessResponsePackage(request);
		assertEquals("echo.response", success.getHeadAction());
		assertTrue(TransferCommonResultObject.getCommonResponseResult(success));
		// The body must equal the static success body, so every success reply carries the same
		// fixed body.
		assertEquals(TransferCommonResultObject.getCommonSuccessResponseBody(), success.body);

		TransferObject failed = TransferCommonResultObject.generateCommonFailResponsePackage(request, "boom");
		// The reply keeps the request's uid u1.
		assertEquals("u1", failed.getHeadUID());
		assertFalse(failed.getCommonResponseResult());
		assertEquals("boom", TransferCommonResultObject.getCommonResponseErrorMessage(failed));
		assertEquals(TransferCommonResultObject.getCommonFailResponseBody("boom"), failed.body);

		TransferObject unknown = TransferCommonResultObject.generateCommonUnkonwActionResponsePackage(request);
		assertFalse(unknown.getCommonResponseResult());
		// An unknown action fails with a fixed Chinese text meaning the request was not
		// recognised.
		assertEquals("未识别的请求", unknown.getCommonResponseErrorMessage());
	}
}
