/*
 * Serializable country record with a calling code, a name and an ISO code. Identity rests on the
 * ISO code alone, and a nested comparator orders countries by name.
 */
package com.zenlatra.texter.model.datatypes;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class Country implements Serializable {

    private String countryName;
    private String isoCode;
    private int countryCallingCode;

    public Country(int countryCallingCode, String countryName, String isoCode) {
        this.countryCallingCode = countryCallingCode;
        this.countryName = countryName;
        this.isoCode = isoCode;
    }

    public int getCountryCallingCode() {
        return this.countryCallingCode;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public String getIsoCode() {
        return this.isoCode;
    }

    @Override
    public boolean equals(Object otherObject) {
        // Countries with the same ISO code are equal even if their names or calling codes differ,
        // and hashCode agrees, so hashed sets keep one per code.
        return (otherObject instanceof Country) && ((Country)otherObject).isoCode.equals(this.isoCode);
    }

    @Override
    public int hashCode() {
        return isoCode.hashCode();
    }

    public static class NameComparator implements Comparator<Country> {
        private Collator collator = Collator.getInstance(Locale.getDefault());

        public NameComparator() {
            // Canonical decomposition makes a precomposed 'é' and an 'e' followed by a combining
            // accent compare as equal in the default locale.
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        }

        @Override
        public int compare(Country lhs, Country rhs) {
            return collator.compare(lhs.getCountryName(), rhs.getCountryName());
        }
    }

}
