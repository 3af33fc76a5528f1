/*
 * Plain holder filled by GoogleBilling303.getPriceProperty, with toString used to log it.
 */
package com.ralrinix.sdk;

/**
 * Price of one store product, as answered by getPriceProperty. When isSuccess() is false only the
 * message is set.
 */
public class PriceProperty {
    /**
     * False means the product's details weren't cached, and the message then says which id.
     */
    private boolean success;
    private String message;
    private String title;
    /**
     * Millionths of the currency unit, so 0.99 is 990000; stays 0 when success is false.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public long getPriceAmountMicros() { return priceAmountMicros; }

    public void setPriceAmountMicros(long priceAmountMicros) { this.priceAmountMicros = priceAmountMicros; }

    public String getPriceCurrencyCode() { return priceCurrencyCode; }

    public void setPriceCurrencyCode(String priceCurrencyCode) { this.priceCurrencyCode = priceCurrencyCode; }

    @Override
    public String toString() {
        // Every field is printed, including nulls for the unset ones.
        return "PriceProperty{success=" + success + ", message=" + message + ", title=" + title
                + ", priceAmountMicros=" + priceAmountMicros + ", priceCurrencyCode=" + priceCurrencyCode + "}";
    }
}
