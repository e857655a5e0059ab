package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v2's e-commerce transaction; its text form lists its values.
 */
public class Transaction {
    private final String transactionId;
    private final long totalCostInMicros;
    private long shippingCostInMicros;
    private long totalTaxInMicros;
    private final List<Item> items = new ArrayList<Item>();

    private Transaction(Builder builder) {
        this.transactionId = builder.transactionId;
        this.totalCostInMicros = builder.totalCostInMicros;
        this.shippingCostInMicros = builder.shippingCostInMicros;
        this.totalTaxInMicros = builder.totalTaxInMicros;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    @Override
    public String toString() {
        return transactionId + " total=" + totalCostInMicros + " shipping=" + shippingCostInMicros + " tax=" + totalTaxInMicros + " items=" + items;
    }

    /**
     * Unlike the real Transaction.Builder, this one has no setAffiliation, so no affiliation can
     * be recorded.
     */
    public static class Builder {
        private final String transactionId;
        private final long totalCostInMicros;
        private long shippingCostInMicros;
        private long totalTaxInMicros;

        public Builder(String transactionId, long totalCostInMicros) {
            this.transactionId = transactionId;
            this.totalCostInMicros = totalCostInMicros;
        }

        public Builder setShippingCostInMicros(long shippingCostInMicros) {
            this.shippingCostInMicros = shippingCostInMicros;
            return this;
        }

        public Builder setTotalTaxInMicros(long totalTaxInMicros) {
            this.totalTaxInMicros = totalTaxInMicros;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }

    public static class Item {
        private final String sku;
        private final String name;
        private final long priceInMicros;
        private final long quantity;
        private final String category;

        private Item(Builder builder) {
            this.sku = builder.sku;
            this.name = builder.name;
            this.priceInMicros = builder.priceInMicros;
            this.quantity = builder.quantity;
            this.category = builder.category;
        }

        @Override
        public String toString() {
            return sku + "/" + name + "/" + priceInMicros + "x" + quantity + "/" + category;
        }

        public static class Builder {
            private final String sku;
            private final String name;
            private final long priceInMicros;
            private final long quantity;
            private String category;

            public Builder(String sku, String name, long priceInMicros, long quantity) {
                this.sku = sku;
                this.name = name;
                this.priceInMicros = priceInMicros;
                this.quantity = quantity;
            }

            public Builder setProductCategory(String category) {
                this.category = category;
                return this;
            }

            public Item build() {
                return new Item(this);
            }
        }
    }
}
