/*
 * Adds a price, kept as a string, to the recommendation fields. The two constants name fields by
 * key, and toString prints only the price.
 */
package com.dorrono.magicbox.databean;

public class GoodsInfo extends RecommendationInfo {
    public static final String UNIT_PRICE = "unit_price";
    public static final String EXTRA_INFO = "extra_info";

    private String price;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    @Override
    public String toString() {
        return "GoodsInfo{" +
                "price='" + price + '\'' +
                '}';
    }
}
