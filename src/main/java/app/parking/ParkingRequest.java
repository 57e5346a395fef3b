/*
 * Holds one vehicle's parking switch as settable fields and turns it into the key-value map the
 * request carries. toParams reads only the id, name, IMEI and mode fields. The coordinates are
 * kept for callers through their getters.
 */
package app.parking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The vehicle whose parking mode is switched, as sent in a saveParkingMode request's vehicle_data.
 */
public class ParkingRequest {
    /**
     * Java defaults apply when a setter is never called: an unset vehicle gives vehicle_id 0, null
     * name and IMEI, and parking_mode 0.
     */
    private int vehicleId;
    private String vehicleName;
    private boolean parkingMode;
    private double lat;
    private double lng;
    private String imeiNo;

    public int getVehicleId() { return vehicleId; }
    public void setVehicleId(int vehicleId) { this.vehicleId = vehicleId; }
    public String getVehicleName() { return vehicleName; }
    public void setVehicleName(String vehicleName) { this.vehicleName = vehicleName; }
    public boolean getParkingMode() { return parkingMode; }
    public void setParkingMode(boolean parkingMode) { this.parkingMode = parkingMode; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public String getImeiNo() { return imeiNo; }
    public void setImeiNo(String imeiNo) { this.imeiNo = imeiNo; }

    /** The vehicle as the server reads it: vehicle_id, vehicle_name, imei_no, parking_mode (1 on). */
    public Map<String, Object> toParams() {
        // LinkedHashMap iterates in insertion order, so vehicle_id always comes first and
        // parking_mode last.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("vehicle_id", vehicleId);
        params.put("vehicle_name", vehicleName);
        params.put("imei_no", imeiNo);
        // Sent as an Integer rather than a Boolean: false gives 0.
        params.put("parking_mode", parkingMode ? 1 : 0);
        return params;
    }
}
