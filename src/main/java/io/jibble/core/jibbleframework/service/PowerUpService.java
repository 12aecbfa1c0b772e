/*
 * Reads PowerUp records for a set of companies, either synchronously from the local pin named
 * PowerUpArrayPinName or asynchronously through CachedParseQuery under that same pin name. Because
 * the pin name is shared, the two cache readers see what findPowerUps stored.
 */
package io.jibble.core.jibbleframework.service;

import android.content.Context;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import io.jibble.core.jibbleframework.domain.Company;
import io.jibble.core.jibbleframework.domain.PowerUp;
import io.jibble.core.jibbleframework.domain.PowerUpArray;

import java.util.List;

public class PowerUpService{

    public PowerUpService() {
    }

    public List<PowerUp> cachedPowerUpListForCompany(List<Company> companyList, Context context){
        CachedParseQuery<PowerUp> query = new CachedParseQuery<>(PowerUp.class, false, context);
        query.whereContainedIn("company", companyList);
        // Capped at 1000 records, with no further pages requested.
        query.setLimit(1000);
        ParseQuery<PowerUp> pinnedQuery = query.queryForLocalCache("PowerUpArrayPinName");

        try {
            // find() runs synchronously on the calling thread; a ParseException yields null rather
            // than an empty list.
            return pinnedQuery.find();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void findPowerUps(List<Company> companyList, final FindCallback<PowerUp> callback, final boolean fromPin, boolean fromProductionServer, Context context){
        CachedParseQuery<PowerUp> query = new CachedParseQuery<>(PowerUp.class, fromProductionServer, context);
        query.whereContainedIn("company", companyList);
        query.setLimit(1000);
        query.findInBackground("PowerUpArrayPinName", fromPin, callback);
    }

    public PowerUpArray getPowerUpArrayFromCache(List<Company> companyList, Context context){
        // Wraps the same pinned query as cachedPowerUpListForCompany in a PowerUpArray, and
        // returns null instead of an empty wrapper when reading fails.
        PowerUpArray powerUpArray = new PowerUpArray();

        CachedParseQuery<PowerUp> query = new CachedParseQuery<>(PowerUp.class, false, context);
        query.whereContainedIn("company", companyList);
        query.setLimit(1000);
        ParseQuery<PowerUp> pinnedQuery = query.queryForLocalCache("PowerUpArrayPinName");

        try {
            powerUpArray.setPowerUps(pinnedQuery.find());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return powerUpArray;
    }


}
