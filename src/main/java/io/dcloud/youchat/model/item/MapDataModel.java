/*
 * Plain mutable bean for a location message's coordinates, place name and street address. Each
 * getter returns exactly what its setter last stored, with no validation or range check on the
 * coordinates.
 */
package io.dcloud.youchat.model.item;

/**
 * Payload of a location message. Fields stay null when the server object lacks them.
 */
public class MapDataModel {
    /**
     * Boxed Double, so an unset value reads as null, and unboxing it then throws.
     */
    private Double latitude;
    private Double longitude;
    private String name;
    private String address;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
