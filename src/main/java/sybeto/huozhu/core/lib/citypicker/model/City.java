/*
 * An immutable pair of name and adcode, used for list rows and hot cities, and extended by
 * LocatedCity.
 */
package sybeto.huozhu.core.lib.citypicker.model;

public class City {
    private String city_name;
    private String adcode;

    public City(String city_name, String adcode) {
        this.city_name = city_name;
        this.adcode = adcode;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getAdcode() {
        return adcode;
    }
}
