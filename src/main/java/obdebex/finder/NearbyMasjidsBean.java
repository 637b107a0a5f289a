/*
 * Holds one masjid row for the nearby list: name, address parts, id and favorites as strings, plus
 * coordinates and the rounded distance in km, boxed so the list can sort it with compareTo.
 */
package obdebex.finder;

public class NearbyMasjidsBean
{
        String id;
        String favorites;
        String MasjidName;
        String area;
        String plz;
        String city;
        String country;
        Double distance=0.0;
        Double mosquelat=0.0;
        Double mosquelong=0.0;



NearbyMasjidsBean(String MasjidName, String area,String plz, String city,String country, Double distance,Double mosquelat,Double mosquelong,String id, String favorites)
{
        this.id =id;
        this.favorites=favorites;
        this.MasjidName=MasjidName;
        this.distance=distance;
        this.mosquelat=mosquelat;
        this.mosquelong=mosquelong;
        this.area=area;
        this.plz=plz;
        this.city=city;
        this.country=country;
        }


}
