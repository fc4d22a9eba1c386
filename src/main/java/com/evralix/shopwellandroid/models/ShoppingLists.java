/*
 * Plain holder for shopping lists and their items, with no behaviour of its own. The nested
 * classes are inner rather than static, so each instance belongs to an enclosing ShoppingLists.
 */
package com.evralix.shopwellandroid.models;

public class ShoppingLists {

    public ShoppingList[] lists;

    public class ShoppingList {
        public long id;
        int listItemCount;
        String description;
        public String name;
        public ShoppingListItem[] items;
    }

    public class ShoppingListItem {
        public long id;
        public long product_id;
        public String label;
        public String note;
        public int quantity;
        public String quantity_unit;
        public int uncrossed_count;
        public String last_crossed_off;
        public String last_uncrossed;
        public boolean crossed_off;
        public int crossed_off_count;
        public String date_created;
        public String last_updated;
    }
}
