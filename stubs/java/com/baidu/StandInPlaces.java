// Stand-in data for the Baidu geocoding server and location device: a small table of places in China.
package com.baidu;

public final class StandInPlaces {
    public static final class Place {
        public final double lat, lng;
        public final String city, adcode, district, street, streetNumber, poi; // poi may be null

        Place(double lat, double lng, String city, String adcode, String district, String street, String streetNumber, String poi) {
            this.lat = lat;
            this.lng = lng;
            this.city = city;
            this.adcode = adcode;
            this.district = district;
            this.street = street;
            this.streetNumber = streetNumber;
            this.poi = poi;
        }

        public double distanceKm(double lat2, double lng2) {
            double p1 = Math.toRadians(lat), p2 = Math.toRadians(lat2);
            double dp = p2 - p1, dl = Math.toRadians(lng2 - lng);
            double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }

    public static final double MAX_KM = 50;

    public static final Place[] PLACES = {
            new Place(39.9269, 116.4035, "北京市", "110101", "东城区", "景山前街", "4号", "故宫博物院"),
            new Place(31.2397, 121.4998, "上海市", "310115", "浦东新区", "世纪大道", "1号", "东方明珠广播电视塔"),
            new Place(30.2592, 120.1701, "杭州市", "330102", "上城区", "解放路", "18号", null),
            new Place(23.1065, 113.3245, "广州市", "440105", "海珠区", "阅江西路", "222号", "广州塔"),
            new Place(22.5431, 114.0579, "深圳市", "440304", "福田区", "深南大道", "6008号", null),
            new Place(30.6574, 104.0658, "成都市", "510105", "青羊区", "人民南路一段", "86号", "天府广场"),
    };

    // The nearest place within MAX_KM, or null.
    public static Place nearest(double lat, double lng) {
        Place best = null;
        double bestKm = MAX_KM;
        for (Place p : PLACES) {
            double km = p.distanceKm(lat, lng);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    public static boolean inChina(double lat, double lng) {
        return lat >= 18 && lat <= 54 && lng >= 73 && lng <= 135;
    }
}
