/*
 * Serializable holder for a location: city, country and a position object, exposed only through
 * getters.
 */
package ru.tallatix.wallpaper_qhd.struct;

import java.io.Serializable;

public class str_unsplash_location implements Serializable {
    private String city;
    private String country;
    /**
     * Must be a serializable type for this object to serialize, since Java serialization writes
     * every non-transient field.
     */
    private str_unsplash_location_position position;

    @SuppressWarnings("unused")
    public String getCity() {
        return city;
    }

    @SuppressWarnings("unused")
    public String getCountry() {
        return country;
    }

    @SuppressWarnings("unused")
    public str_unsplash_location_position getPosition() {
        return position;
    }
}
