package paymodel;

/**
 * A store product with its display prices, as the store query answers it.
 */
public class ProductInfo2 {
    private String productId;
    private String currency;
    private String price;
    private String originalPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The unit shown beside the price is the store's currency.
     */
    public String getUnit() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }
}
