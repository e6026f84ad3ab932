package com.galsadex.emergency.bean;

/**
 * 版本更新信息, 来自更新服务器的 updateinfo.xml: &lt;info&gt;&lt;version/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/info&gt;.
 * url is the package path on the update host; it stays empty when no update is offered.
 */
public class UpdateInfo {
    private String version = "";
    private String url = "";
    private String description = "";

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
