/* Stand-in for the ASDK channel billing SDK (README): one product of the catalogue. */
package com.renrinex.android.asdk.core.net.entity;

public class Product {
    private final String id;
    private final double price;
    private final String unit;

    public Product(String id, double price, String unit) {
        this.id = id;
        this.price = price;
        this.unit = unit;
    }

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return "Product(" + id + ", " + price + " " + unit + ")";
    }
}
