/*
 * One named extra icon set for a footer tab, holding a name with an icon and icon_active string;
 * nothing here looks up a set by name.
 */
package com.ralberen.remote.version;

/**
 * An extra icon set of a footer tab ("dark" is for dark mode).
 */
public class FooterIcon {

    private String name;
    private String icon;
    private String icon_active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon_active() {
        return icon_active;
    }

    public void setIcon_active(String icon_active) {
        this.icon_active = icon_active;
    }
}
