package cny.sency.com.senayancity.games;

import java.io.Serializable;

/**
 * A name and value pair, serializable so it can travel inside an Intent or Bundle.
 */
public class Score_List_Array implements Serializable {

    private String valuesC;
    private String itemName;

    /**
     * The second argument, "score", is stored as valuesC, the value shown as the score.
     */
    public Score_List_Array(String itemName,String score) {
        this.valuesC = score;
        this.itemName = itemName;

    }

    public void setValuesC(String valuesC)
    {
        this.valuesC = valuesC;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getValuesC() {
        return valuesC;
    }

    public String getItemName() {
        return itemName;
    }


}
