package product;

/**
 * The VIP product the pay page offers: its name and the A/B test layer it is offered in.
 */
public class ProductInfo {

    private final String name;
    private final String layer;

    public ProductInfo(String name, String layer) {
        this.name = name;
        this.layer = layer;
    }

    public String getName() {
        return name;
    }

    public String getLayer() {
        return layer;
    }
}
