/*
 * Plain holder for an error reply: an int code, the id it refers to and a description, with
 * getters, setters and a toString that prints all three fields for logging.
 */
package com.lornevo.hailstorm.data;

public class SocketBackError extends SocketBack {

    private int code;
    private String forId;
    private String description;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getForId() {
        return forId;
    }

    public void setForId(String forId) {
        this.forId = forId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "SocketBackError{" +
                "code=" + code +
                ", forId='" + forId + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
