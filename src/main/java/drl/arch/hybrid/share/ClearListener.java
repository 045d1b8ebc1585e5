/*
 * Callback pair through which WXClear hands share and pay result codes to listeners.
 */
package drl.arch.hybrid.share;

public interface ClearListener {

	void onShareClear(int postCode);

	void onPayClear(int postCode);
	
}
