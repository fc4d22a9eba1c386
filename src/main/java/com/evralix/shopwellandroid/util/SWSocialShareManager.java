/*
 * Builds Branch share objects for lists, list items and products. Each object carries an id key
 * and a share_type value in its custom metadata, and getLinkProperties adds per-platform store
 * URLs. A caller pairs one of the universal objects with getLinkProperties to make a share link.
 * List items and products get the same product/ canonical identifier for a given UPC; only the
 * share_type value and the image field differ.
 */
package com.evralix.shopwellandroid.util;

import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.models.SWProduct;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

public class SWSocialShareManager {

    /**
     * These values are written under the share_type metadata key, so whoever reads the link's
     * metadata can tell which kind of content was shared.
     */
    public static final String SHARE_TYPE_LIST = "share_list";
    public static final String SHARE_TYPE_LIST_ITEM = "share_list_item";
    public static final String SHARE_TYPE_PRODUCT = "share_product";

    public static BranchUniversalObject getBranchUniversalObjectForList(SWList list) {
        ContentMetadata contentMetadata = new ContentMetadata();
        // The metadata carries the list's shareId, while the canonical identifier below uses the
        // list's id.
        contentMetadata.addCustomMetadata("list_id", list.shareId);
        contentMetadata.addCustomMetadata("share_type", SHARE_TYPE_LIST);

        // Reads list.createdBy.userName, so the list must have a non-null creator or this throws
        // NullPointerException.
        return new BranchUniversalObject()
                .setCanonicalIdentifier("list/" + list.id)
                .setTitle(list.name)
                .setContentDescription(String.format("by %s", list.createdBy.userName))
                .setContentImageUrl(list.listImageUrl)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(contentMetadata);
    }

    public static BranchUniversalObject getBranchUniversalObjectForListItem(SWListItem listItem) {

        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.addCustomMetadata("product_upc", listItem.product.productUpc);
        contentMetadata.addCustomMetadata("share_type", SHARE_TYPE_LIST_ITEM);

        // Uses the same canonical identifier as getBranchUniversalObjectForProduct for the same
        // UPC. The image comes from productImage rather than productImageFull.
        return new BranchUniversalObject()
                .setCanonicalIdentifier("product/" + listItem.product.productUpc)
                .setTitle(listItem.product.productName)
                .setContentDescription(String.format("by %s", listItem.product.productBrandName))
                .setContentImageUrl(listItem.product.productImage)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(contentMetadata);
    }

    public static BranchUniversalObject getBranchUniversalObjectForProduct(SWProduct product) {

        ContentMetadata contentMetadata = new ContentMetadata();
        contentMetadata.addCustomMetadata("product_upc", product.productUpc);
        contentMetadata.addCustomMetadata("share_type", SHARE_TYPE_PRODUCT);

        return new BranchUniversalObject()
                .setCanonicalIdentifier("product/" + product.productUpc)
                .setTitle(product.productName)
                .setContentDescription(String.format("by %s", product.productBrandName))
                .setContentImageUrl(product.productImageFull)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(contentMetadata);
    }

    /**
     * Reads both store URLs from string resources through the application context, so the
     * application must exist before this is called. $ios_url and $android_url are Branch control
     * parameters keyed per platform.
     */
    public static LinkProperties getLinkProperties() {
        return new LinkProperties()
                .setFeature("sharing")
                .addControlParameter("$ios_url", SWApplication.getAppContext().getString(R.string.store_url_ios))
                .addControlParameter("$android_url", SWApplication.getAppContext().getString(R.string.store_url_android));
    }
}
