/*
 * Holds eleven values exchanged as JSON through Gson: SH and SW as int and the rest as String,
 * including Ip and three port fields kept as text. Under default naming the JSON keys are the
 * field names in their exact case, so a payload sending ip or port in lower case leaves those
 * fields null.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ZxingModel implements Serializable {

    /**
     * Primitive, so an absent key reads as 0 and can't be told apart from a sent 0.
     */
    @Expose
    private int SH;
    @Expose
    private int SW;
    @Expose
    private String Ip;
    /**
     * Port values are not checked as numbers here; parsing them at the caller can throw
     * NumberFormatException on blank or malformed text.
     */
    @Expose
    private String Port;
    @Expose
    private String HttpPort;
    @Expose
    private String UDPPort;
    @Expose
    private String ATV;
    @Expose
    private String ASV;
    @Expose
    private String ITV;
    @Expose
    private String ISV;
    @Expose
    private String PV;

    public int getSH() {
        return SH;
    }

    public void setSH(int SH) {
        this.SH = SH;
    }

    public int getSW() {
        return SW;
    }

    public void setSW(int SW) {
        this.SW = SW;
    }

    public String getIp() {
        return Ip;
    }

    public void setIp(String Ip) {
        this.Ip = Ip;
    }

    public String getPort() {
        return Port;
    }

    public void setPort(String Port) {
        this.Port = Port;
    }

    public String getHttpPort() {
        return HttpPort;
    }

    public void setHttpPort(String HttpPort) {
        this.HttpPort = HttpPort;
    }

    public String getUDPPort() {
        return UDPPort;
    }

    public void setUDPPort(String UDPPort) {
        this.UDPPort = UDPPort;
    }

    public String getATV() {
        return ATV;
    }

    public void setATV(String ATV) {
        this.ATV = ATV;
    }

    public String getASV() {
        return ASV;
    }

    public void setASV(String ASV) {
        this.ASV = ASV;
    }

    public String getITV() {
        return ITV;
    }

    public void setITV(String ITV) {
        this.ITV = ITV;
    }

    public String getISV() {
        return ISV;
    }

    public void setISV(String ISV) {
        this.ISV = ISV;
    }

    public String getPV() {
        return PV;
    }

    public void setPV(String PV) {
        this.PV = PV;
    }
}
