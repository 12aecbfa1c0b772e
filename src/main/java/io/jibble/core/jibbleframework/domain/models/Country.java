/*
 * Gson model for a country object. The code and isInEuropeanUnion JSON keys map onto the two
 * fields, which plain getters and setters expose.
 */
package io.jibble.core.jibbleframework.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("code")
    @Expose
    private String code;

    /**
     * Boxed, so an absent or null JSON value stays null rather than becoming false.
     */
    @SerializedName("isInEuropeanUnion")
    @Expose
    private Boolean isInEuropeanUnion;

    public String getCode() {
        return code;
    }

    public Boolean getIsInEuropeanUnion() {
        return isInEuropeanUnion;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsInEuropeanUnion(Boolean isInEuropeanUnion) {
        this.isInEuropeanUnion = isInEuropeanUnion;
    }

}
