/*
 * Sugar-persisted description of one route card: its id, type code, name, nearby metro station,
 * several distances kept as text, a danger level, coordinates and three ut_type counters. Fields
 * are read and written only through plain accessors, with no checks or conversions. The nested
 * Type enum translates between short card codes and named constants in both directions.
 * Type.toString and Type.parse undo each other for all seven constants, while parse maps any
 * unknown code to Start.
 */
package it.jalmetro.metrocitta.data;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one is what Sugar uses to build
 * instances from stored rows.
 */
public class Card extends SugarRecord<Card> implements Serializable {

    private String app_name;
    private String card_id;
    /**
     * card_type is free text; Type.parse turns a code such as "CK" into Kilometer.
     */
    private String card_type;
    private String card_name;
    private String metro_station;
    /**
     * Every distance and the step count are Strings, so their number format is whatever the caller
     * stored; nothing here parses or recomputes them.
     */
    private String station_distance;
    private String meter_distance;
    private String km_distance;
    private String round_km_distance;
    private String partial_meter_distance;
    private String partial_steps;
    /**
     * danger is a plain int, and this class enforces no range on it.
     */
    private int danger;
    /**
     * Coordinates are single-precision floats, and toString leaves them out, as it does the
     * ut_type fields.
     */
    private float latitude;
    private float longitude;
    private int ut_type_1;
    private int ut_type_2;
    private int ut_type_3;

    /*Getter*/

    public String getCard_id() {
        return card_id;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getMeter_distance() {
        return meter_distance;
    }

    public String getKm_distance() {
        return km_distance;
    }

    public String getRound_km_distance() {
        return round_km_distance;
    }

    public String getPartial_meter_distance() {
        return partial_meter_distance;
    }

    public String getPartial_steps() {
        return partial_steps;
    }

    public int getDanger() {
        return danger;
    }

    public String getApp_name() {
        return app_name;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public int getUt_type_1() {
        return ut_type_1;
    }

    public int getUt_type_2() {
        return ut_type_2;
    }

    public int getUt_type_3() {
        return ut_type_3;
    }

    public String getMetro_station() {
        return metro_station;
    }

    public String getStation_distance() {
        return station_distance;
    }

    /*Setter*/
    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public void setMeter_distance(String meter_distance) {
        this.meter_distance = meter_distance;
    }

    public void setKm_distance(String km_distance) {
        this.km_distance = km_distance;
    }

    public void setRound_km_distance(String round_km_distance) {
        this.round_km_distance = round_km_distance;
    }

    public void setPartial_meter_distance(String partial_meter_distance) {
        this.partial_meter_distance = partial_meter_distance;
    }

    public void setPartial_steps(String partial_steps) {
        this.partial_steps = partial_steps;
    }

    public void setDanger(int danger) {
        this.danger = danger;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setUt_type_1(int ut_type_1) {
        this.ut_type_1 = ut_type_1;
    }

    public void setUt_type_2(int ut_type_2) {
        this.ut_type_2 = ut_type_2;
    }

    public void setUt_type_3(int ut_type_3) {
        this.ut_type_3 = ut_type_3;
    }

    public void setMetro_station(String metro_station) {
        this.metro_station = metro_station;
    }

    public void setStation_distance(String station_distance) {
        this.station_distance = station_distance;
    }

    @Override
    public String toString() {
        return "Card{" +
                "app_name='" + app_name + '\'' +
                ", card_id='" + card_id + '\'' +
                ", card_type='" + card_type + '\'' +
                ", card_name='" + card_name + '\'' +
                ", metro_station='" + metro_station + '\'' +
                ", station_distance=" + station_distance +
                ", meter_distance=" + meter_distance +
                ", km_distance='" + km_distance + '\'' +
                ", round_km_distance=" + round_km_distance +
                ", partial_meter_distance=" + partial_meter_distance +
                ", partial_steps=" + partial_steps +
                ", danger=" + danger +
                '}';
    }

    /**
     * Card kinds, each with a fixed short code. toString gives the code rather than the constant
     * name, so name() is how to get "Kilometer" instead of "CK".
     */
    public enum Type {
        Start,
        Deviation,
        TimeDeviation,
        Kilometer,
        InterestPoint,
        Finish,
        IntermediateFinish;

        @Override
        public String toString() {
            // Every constant has a case, so no constant reaches the final return; it exists only
            // because the method must return on every path.
            switch (this) {
                case Start:
                    return "CP";
                case Deviation:
                    return "CD";
                case TimeDeviation:
                    return "CDT";
                case Kilometer:
                    return "CK";
                case InterestPoint:
                    return "CPI";
                case Finish:
                    return "CA";
                case IntermediateFinish:
                    return "CAI";
            }
            return "Are you sure about this?";
        }

        /**
         * Inverse of toString: Type.parse(Kilometer.toString()) returns Kilometer. Matching is
         * exact and case-sensitive, so "ck" falls to the default and yields Start, and a null code
         * makes the string switch throw NullPointerException.
         */
        public static Type parse(String type) {
            switch (type) {
                case "CP":
                    return Start;
                case "CD":
                    return Deviation;
                case "CDT":
                    return TimeDeviation;
                case "CK":
                    return Kilometer;
                case "CPI":
                    return InterestPoint;
                case "CA":
                    return Finish;
                case "CAI":
                    return IntermediateFinish;
                // Unrecognized codes map to Start rather than raising an error.
                default:
                    return Start;
            }
        }
    }
}
