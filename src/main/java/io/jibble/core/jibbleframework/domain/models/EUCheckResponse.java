/*
 * Gson model for an EU check reply, pairing the ip string with a nested Country parsed from the
 * country key; each field stays null when its key is absent.
 */
package io.jibble.core.jibbleframework.domain.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EUCheckResponse {

    @SerializedName("country")
    @Expose
    private Country country;

    @SerializedName("ip")
    @Expose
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
