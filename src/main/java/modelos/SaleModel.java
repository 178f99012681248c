/*
 * Adds a free-form option string to GenericModel. The one constructor passes all seven values to
 * the superclass and leaves option null.
 */
package modelos;

public class SaleModel extends GenericModel {

    private String option;

    public SaleModel(int inputImage, String inputSourceImage, String inputCode, String inputName,
                     String InputDescription, String inputNumber, String inputIdentifier) {
        super(inputImage, inputSourceImage, inputCode, inputName, InputDescription, inputNumber, inputIdentifier);
    }


    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

}
