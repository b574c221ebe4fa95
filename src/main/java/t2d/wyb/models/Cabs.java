/*
 * Maps the Parse "Cabs" class to typed reads of company name, company number and county; each
 * getter yields null when the row lacks that field.
 */
package t2d.wyb.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * Cab companies.
 */

@ParseClassName("Cabs")
public class Cabs extends ParseObject {
    public String getCompanyName() {
        return has("companyName") ? getString("companyName") : null;
    }

    public String getCompanyNumber() {
        return has("companyNumber") ? getString("companyNumber") : null;
    }

    public String getCounty() {
        return has("county") ? getString("county") : null;
    }

}
