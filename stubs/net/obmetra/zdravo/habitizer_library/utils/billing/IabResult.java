/*
 * Billing stand-in for the store's in-app billing helper: setup succeeds, nothing is owned and
 * every purchase ends unpaid. Only code among the tests may make a purchase go through.
 */
package net.obmetra.zdravo.habitizer_library.utils.billing;

public class IabResult {

	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
