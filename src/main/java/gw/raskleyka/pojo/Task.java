/*
 * Holds one task as decoded by Gson, which sets the private fields directly. Snake_case JSON names
 * such as type_display map onto these fields through the services' naming policy.
 */
package gw.raskleyka.pojo;

import java.io.Serializable;

/**
 * A task as the server sends it; number is the position given by the task list, not a server
 * field.
 */
public class Task implements Serializable {
    /**
     * Being Serializable lets a whole Task travel as an Intent or Bundle extra; every field type
     * is serializable too.
     */
    private Long id;
    private Integer category;
    private String typeDisplay;
    private String saleCity;
    private String areaName;
    private String date;
    private String saleName;
    private String comment;
    private Integer materialCount;
    private Long questionaryId;
    /**
     * This field is primitive, so it is 0 until setNumber is called, while the boxed fields stay
     * null when the reply omits them.
     */
    private int number;

    public Long getId() {
        return id;
    }

    public Integer getCategory() {
        return category;
    }

    public String getTypeDisplay() {
        return typeDisplay;
    }

    public String getSaleCity() {
        return saleCity;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getDate() {
        return date;
    }

    public String getSaleName() {
        return saleName;
    }

    public String getComment() {
        return comment;
    }

    public Integer getMaterialCount() {
        return materialCount;
    }

    public Long getQuestionaryId() {
        return questionaryId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
