/*
 * Mutable holder of one product. It has no constructor arguments: every field is null (price is
 * 0.0) until its setter runs. The class does no checks or conversion, so what the getters return
 * is exactly what was set.
 */
package app.tracking;

/**
 * A store product with its localized price, handed to the game's LocaleCurrencyListener.
 */
public class ProductInfo {
    private String productId;
    private String productType;
    private String name;
    private String title;
    private String description;
    private String currencyCode;
    /**
     * The numeric price, formattedPrice and currencyCode are set separately, and nothing here
     * keeps them in agreement. Whoever fills the object sets all three from the same product data.
     */
    private double price;
    private String formattedPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }
}
