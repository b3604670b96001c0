/*
 * Holds a computer's host name, IP address and two ports as strings, set and read through plain
 * accessors.
 */
package fentalia.commonmodule.response;

import java.io.Serializable;

/**
 * 电脑信息实体类
 */

public class PCDeskModel implements Serializable {

    private String hostName;
    /**
     * Ports are kept as String, so a caller must parse one before using it as a number.
     */
    private String port;
    private String lPort;
    private String ip;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setlPort(String lPort) {
        this.lPort = lPort;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
