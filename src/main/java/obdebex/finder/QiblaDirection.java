package obdebex.finder;

//Class used to get the direction of Kaaba from any point on the earth's surface
public class QiblaDirection {

    double Klatud,Klongtud,RToD,DToR,pi,pi2,qiblah;

    //Constructor used for assigning the values to the variables within the class
    public QiblaDirection(){
        DToR=pi/180;
        //Latitude and longitude of the Kaaba in radians
        Klatud=0.373965869;
        Klongtud=0.6951937182;
        RToD=180/pi;
        pi=3.141592653589793;
        pi2=pi*2;

    };

    //Method to get the direction of Kaaba from any point on the earth's surface
    private double GeoNorthQiblah(double Longtud,double Latitud){

        // Computes the initial great-circle bearing to the Kaaba, clockwise from north, in
        // radians. y is the usual term divided by cos(Klatud), which is positive, so atan2 gives
        // the same angle. The arguments are in radians, longitude first.
        double Lat2, Lng2, Lat1, Lng1, x, y, ret;

        Lat2 = Klatud;
        Lng2 = Klongtud;
        Lat1 = Latitud;
        Lng1 = Longtud;

        x = Math.sin(Lng2-Lng1);
        y = (Math.cos(Lat1)*Math.tan(Lat2)) - (Math.sin(Lat1)*Math.cos(Lng2-Lng1));
        ret = Math.atan2(x, y);
        // atan2 returns a value in (-pi, pi]; this step maps it into (0, 2pi]. Due north comes out
        // as 2pi, and -pi/2 becomes 3pi/2 (west).
        if (ret <= 0)
        {
            ret += pi2;
        }
        if (ret > pi2)
        {
            ret -= pi2;
        }
        return ret;
    };

    //Method to get the direction of Kaaba in degrees from any point on the earth's surface
    public double getQiblah(double Longtud,double Latitud){
        // Takes degrees, longitude first, and returns degrees.
        Longtud = Longtud * pi / 180;
        Latitud = Latitud * pi / 180;
        qiblah = (GeoNorthQiblah(Longtud,Latitud)*180)/pi;
        return qiblah;
    };
}
