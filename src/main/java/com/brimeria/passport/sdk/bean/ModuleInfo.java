package com.brimeria.passport.sdk.bean;

/**
 * A module an account may use; hidden modules stay out of the dashboard's module switcher.
 */
public class ModuleInfo {

    private String code;
    private String name;
    private String link;
    private boolean hidden;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
