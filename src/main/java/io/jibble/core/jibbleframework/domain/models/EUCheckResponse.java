package io.jibble.core.jibbleframework.domain.models;

import q9.a_2;
import q9.c_2;

/**
 * Pairs a country with an IP string; country may be null when not set.
 */
public class EUCheckResponse {

    @c_2("country")
    @a_2
    private Country country;

    @c_2("ip")
    @a_2
    private String ip;

    public Country getCountry() {
        return country;
    }

    public String getIp() {
        return ip;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
