/*
 * Callback for a company lookup, delivering four company lists and an error that callers treat as
 * failure when it is non-null.
 */
package io.jibble.core.jibbleframework.service;

import com.parse.ParseException;

import io.jibble.core.jibbleframework.domain.Company;

import java.util.ArrayList;

public interface CompanyListCallback {
    void done(ArrayList<Company> userCompanies, ArrayList<Company> inviteCompanies, ArrayList<Company> approveCompanies, ArrayList<Company> rejectCompanies, ParseException error);
}
