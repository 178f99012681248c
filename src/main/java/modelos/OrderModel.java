/*
 * Order model on GenericModel with state, total, discount, comment, condition, shipping address
 * and date, client, vendor and ordered products. mapper builds orders from cursor rows whose
 * column 1 holds a JSON array read with Gson. When there is no cursor it returns fixed placeholder
 * orders instead. Orders pass between Android components as Parcels, with the base fields first
 * and this class's fields after them in one fixed order.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;

import rennovo.lf.R;

import java.util.ArrayList;
import java.util.Date;

public class OrderModel extends GenericModel implements Parcelable {

    public String state;
    public String totalCost;
    /* date of creation of order*/
    public String date;
    public String comment;
    public String condition;
    public String discount;
    public String sheepingAddress;
    public String sheepingDate;
    /* the client of order*/
    public ClienteModel client;
    /* the vendor of order*/
    public UsuarioModel vendor;
    //Products order
    public ProductMinModel[] productMinModel;

    public ProductMinModel[] getProductMinModel() {
        return productMinModel;
    }

    public void setProductMinModel(ProductMinModel[] productMinModel) {
        this.productMinModel = productMinModel;
    }

    /**
     * Both constructors give the same defaults so that no field is null: totalCost and discount as
     * the text "0", and other strings empty. date is set to the moment of construction in
     * Date.toString form, and client, vendor and an empty product array are created fresh.
     */
    public OrderModel() {
        super();
        this.state = "";
        this.totalCost = "0";
        this.comment = "";
        this.condition = "";
        this.discount = "0";
        this.sheepingAddress = "";
        this.sheepingDate = "";
        this.date = new Date().toString();
        this.client = new ClienteModel();
        this.vendor = new UsuarioModel();
        this.productMinModel = new ProductMinModel[0];
    }

    /**
     * Hands the display fields to GenericModel, then applies the same defaults as the no-argument
     * constructor.
     */
    public OrderModel(int inputImage, String inputSourceImage, String inputCode, String inputName, String InputDescription, String inputNumber, String inputIdentifier) {
        super(inputImage, inputSourceImage, inputCode, inputName, InputDescription, inputNumber, inputIdentifier);
        this.state = "";
        this.totalCost = "0";
        this.comment = "";
        this.condition = "";
        this.discount = "0";
        this.sheepingAddress = "";
        this.sheepingDate = "";
        this.date = new Date().toString();
        this.client = new ClienteModel();
        this.vendor = new UsuarioModel();
        this.productMinModel = new ProductMinModel[0];
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ClienteModel getClient() {
        return client;
    }

    public void setClient(ClienteModel client) {
        this.client = client;
    }

    public UsuarioModel getVendor() {
        return vendor;
    }

    public void setVendor(UsuarioModel vendor) {
        this.vendor = vendor;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getSheepingAddress() {
        return sheepingAddress;
    }

    public void setSheepingAddress(String sheepingAddress) {
        this.sheepingAddress = sheepingAddress;
    }

    public String getSheepingDate() {
        return sheepingDate;
    }

    public void setSheepingDate(String sheepingDate) {
        this.sheepingDate = sheepingDate;
    }


    /**
     * Returns one order per row that parses, in cursor order. Gson fills an OrderModel through its
     * no-argument constructor, so keys missing from the JSON keep those defaults. JSON keys must
     * match field names such as client, vendor and productMinModel.
     */
    public static ArrayList<OrderModel> mapper(Cursor cursor){
        ArrayList<OrderModel> data = new ArrayList <>();
        if(cursor==null)
        {
            // Placeholders carry the launcher icon, names PEDIDO 1 to PEDIDO 4 and identifier "0".
            data.add(new OrderModel(R.mipmap.ic_launcher,"","","PEDIDO 1","","","0"));
            data.add(new OrderModel(R.mipmap.ic_launcher,"","","PEDIDO 2","Descripcion 2","","0"));
            data.add(new OrderModel(R.mipmap.ic_launcher,"","","PEDIDO 3","Descripcion 44","","0"));
            data.add(new OrderModel(R.mipmap.ic_launcher,"","","PEDIDO 4","Descripcion 50","","0"));

        }else {
            if (cursor.moveToFirst()) {
                do {

                    try {
                        // Column 1 must hold a JSON array, and only its first element is kept, so
                        // an array of three orders yields a single order.
                        OrderModel[] orderModel = new Gson().fromJson(cursor.getString(1),OrderModel[].class);

                        // A null result is skipped; an empty array makes the index access throw,
                        // and the catch below handles it.
                        if(orderModel != null){
                            orderModel[0].setImage(R.mipmap.icono_cliente);
                            data.add(orderModel[0]);
                        }

                    } catch (Exception e) {
                        // Any failure in one row is logged and the loop continues with the next
                        // row.
                        Log.e("Product Error", e.getMessage());

                    }

                } while ((cursor.moveToNext()));
            }
        }

        return data;
    }

    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel in) {
            return new OrderModel(in);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };

    /**
     * Reads after the base fields in the same order writeToParcel writes: eight strings, client,
     * vendor, then the product array built with ProductMinModel.CREATOR.
     */
    protected OrderModel(Parcel in) {
        super(in);
        state = in.readString();
        totalCost = in.readString();
        date = in.readString();
        condition = in.readString();
        discount = in.readString();
        sheepingAddress = in.readString();
        sheepingDate = in.readString();
        comment = in.readString();
        client = in.readParcelable(ClienteModel.class.getClassLoader());
        vendor = in.readParcelable(UsuarioModel.class.getClassLoader());
        productMinModel = in.createTypedArray(ProductMinModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first because the parcel constructor reads them first through super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(state);
        dest.writeString(totalCost);
        dest.writeString(date);
        dest.writeString(condition);
        dest.writeString(discount);
        dest.writeString(sheepingAddress);
        dest.writeString(sheepingDate);
        dest.writeString(comment);
        dest.writeParcelable(client, flags);
        dest.writeParcelable(vendor, flags);
        dest.writeTypedArray(productMinModel, flags);
    }
}
