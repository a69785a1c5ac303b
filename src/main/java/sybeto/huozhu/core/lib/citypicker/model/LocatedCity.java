package sybeto.huozhu.core.lib.citypicker.model;

/**
 * The city of a location fix, with its coordinates.
 */
public class LocatedCity extends City {
    private final double lat;
    private final double lng;

    public LocatedCity(String name, String adcode, double lat, double lng) {
        super(name, adcode);
        this.lat = lat;
        this.lng = lng;
    }
}
