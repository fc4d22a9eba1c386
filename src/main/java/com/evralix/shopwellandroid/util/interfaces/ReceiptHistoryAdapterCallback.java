/*
 * Adapter callbacks to show a product or zoom an image.
 */
package com.evralix.shopwellandroid.util.interfaces;

public interface ReceiptHistoryAdapterCallback {

    void showProductByUpc(String upc);

    void openImageZoomDialog(String url);
}
