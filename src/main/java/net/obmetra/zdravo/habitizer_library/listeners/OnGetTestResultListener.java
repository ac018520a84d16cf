package net.obmetra.zdravo.habitizer_library.listeners;

import java.util.Map;

/**
 * Receives test answers keyed by name.
 */
public interface OnGetTestResultListener {
	/**
	 * Send data from the test dialog.
	 * @param vals - test results.
	 */
	void onGetTestResult(Map<String, Float> vals);
}
