/*
 * Lets an adapter ask its host to load a product.
 */
package com.evralix.shopwellandroid.util.interfaces;

public interface LoadProductAdapterCallback {

    void loadProduct(String productUpc);
}
