/*
 * Holds one selectable option: a display name, the value string that is sent for it, and whether
 * the user has checked it. The constructor takes the name before the value, and the object is
 * Serializable.
 */
package cny.sency.com.senayancity.Mom;

import java.io.Serializable;

public class ModelMom implements Serializable {
    private String valuesC;
    private String itemName;
    private boolean isSelected;


    public ModelMom(String itemName, String values, boolean isSelected){
        this.valuesC = values;
        this.itemName = itemName;
        this.isSelected = isSelected;
    }


    public void setValuesC(String id){
        this.valuesC = id;
    }

    public void setItemName(String name){
        this.itemName = name;
    }

    public String getValuesC(){
        return this.valuesC;
    }

    public String getItemName(){
        return this.itemName;
    }

    public boolean isSelected(){
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }



}
