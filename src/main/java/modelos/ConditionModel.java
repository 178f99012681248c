/*
 * Turns condition JSON into ConditionModel objects, from a response string holding a condicio
 * array, from a single JSON object, or from cursor rows whose first column is JSON. Each mapping
 * reads nombre into the name and codigo into the enable field; the list mappers also read opcion
 * into option. JSON errors are printed, not thrown, so callers always receive a list or an object,
 * possibly partly filled.
 */
package modelos;

import android.annotation.SuppressLint;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences lint's ParcelCreator check, since this class defines no CREATOR field of
 * its own.
 */
@SuppressLint("ParcelCreator")
public class ConditionModel extends GenericModel {
    private String option;

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * The whole loop shares one try, so a missing key in the third element returns only the first
     * two conditions.
     */
    public static ArrayList<ConditionModel> mapper(String Json) {
        ArrayList<ConditionModel> data = new ArrayList<>();
        try{
            JSONObject j = new JSONObject(Json);
            JSONArray jsonArray = j.getJSONArray("condicio");
            for(int i = 0; i < jsonArray.length();i++){
                JSONObject yourValue = jsonArray.getJSONObject(i);
                String name = yourValue.getString("nombre");
                String code = yourValue.getString("codigo");
                String option = yourValue.getString("opcion");

                ConditionModel conditionModel = new ConditionModel();
                conditionModel.setName(name);
                // The codigo value is stored through setEnable; ComprobanteModel's lookup relies
                // on the name, not on this field.
                conditionModel.setEnable(code);
                conditionModel.setOption(option);

                data.add(conditionModel);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Both keys are read before either setter runs, so on any JSON error the returned object
     * carries no name or code from the input, never just one of them.
     */
    public static ConditionModel GetFromJson(String Json) {
        ConditionModel conditionModel = new ConditionModel();
        try{
            JSONObject jsonObject = new JSONObject(Json);
            String name = jsonObject.getString("nombre");
            String code = jsonObject.getString("codigo");

            conditionModel.setName(name);
            conditionModel.setEnable(code);

        }catch (JSONException e){
            e.printStackTrace();
        }
        return conditionModel;
    }

    /**
     * The cursor must be non-null and is not closed here. JSON comes from column 0, unlike the
     * column 1 that ComprobanteModel reads from condition rows.
     */
    public static ArrayList<ConditionModel> mapper(Cursor cursor) {
        ArrayList<ConditionModel> data = new ArrayList<>();
        try{
            if(cursor.moveToFirst()){
                do {
                    JSONObject yourValue = new JSONObject(cursor.getString(0));
                    String name = yourValue.getString("nombre");
                    String code = yourValue.getString("codigo");
                    String option = yourValue.getString("opcion");

                    ConditionModel conditionModel = new ConditionModel();
                    conditionModel.setName(name);
                    conditionModel.setEnable(code);
                    conditionModel.setOption(option);

                    data.add(conditionModel);
                }while(cursor.moveToNext());
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        return data;
    }
}
