package io.jibble.core.jibbleframework.domain.models;

import q9.a_2;
import q9.c_2;

/**
 * Holds a country code and its EU membership flag, filled by the q9 field annotations.
 */
public class Country {

    @c_2("code")
    @a_2
    private String code;

    /**
     * Boolean rather than boolean, so an absent value stays null; callers must handle null before
     * unboxing.
     */
    @c_2("isInEuropeanUnion")
    @a_2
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
