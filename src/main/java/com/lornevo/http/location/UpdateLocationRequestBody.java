package com.lornevo.http.location;

/**
 * Body of a position report: latitude, longitude and the chat it is reported to.
 */
public class UpdateLocationRequestBody {
    private Double la;
    private Double lo;
    private String teid;

    public Double getLa() { return la; }

    public void setLa(Double la) { this.la = la; }

    public Double getLo() { return lo; }

    public void setLo(Double lo) { this.lo = lo; }

    public String getTeid() { return teid; }

    public void setTeid(String teid) { this.teid = teid; }
}
