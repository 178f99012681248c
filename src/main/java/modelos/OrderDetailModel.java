/*
 * Order-line model on GenericModel holding a quantity and a total price as text, both starting at
 * "0", and a list of products.
 */
package modelos;

import java.util.ArrayList;

public class OrderDetailModel extends GenericModel {

    private String quantity = "0";
    private String totalPrice = "0";
    /* products of the order detail */
    private ArrayList<ProductModel> products = new ArrayList<>();

    public OrderDetailModel() {
        super();
    }

    public OrderDetailModel(int inputImage, String inputSourceImage, String inputCode, String inputName, String InputDescription, String inputNumber, String inputIdentifier) {
        super(inputImage, inputSourceImage, inputCode, inputName, InputDescription, inputNumber, inputIdentifier);
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    /**
     * Returns the live list, so products added by callers go straight into this model.
     */
    public ArrayList<ProductModel> getProducts() {
        return products;
    }
}
