/*
 * Receives in-app billing events from the IAP module, which posts each call onto the UI thread;
 * onTransactionStart and onTransactionEnd bracket purchases, and onRequestFinish follows the
 * onProduct calls.
 */
package jp.co.dravalor.IAP;

public interface IIAPCallback {
    public void onTransactionStart();
    public void onTransactionEnd();

	public void onInitialized();
    public void onRequestFail();
    public void onRequestFinish();
	public void onProduct(String sku, String title, String description, String price, float price_amount_micros);
	public void onPurchaseSucceed(String orderId, String productId);
    public void onPurchaseFail();
	public void onRestoreSucceed(String orderId, String productId);
    public void onRestoreFail();
}
