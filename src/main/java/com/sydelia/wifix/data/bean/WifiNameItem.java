package com.sydelia.wifix.data.bean;

/**
 * One step of the connect / security-check list: its name and state ("loading", "ok" or
 * "error"). Steps are equal when their names are.
 */
public class WifiNameItem {

    /**
     * active starts true for every new step; equals and hashCode ignore it and state.
     */
    public String name;
    public String state;
    public boolean active = true;

    public WifiNameItem(String name, String state) {
        this.name = name;
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Steps with a null name are never equal, not even to themselves, while their hashCode is
        // 0.
        return o instanceof WifiNameItem && name != null && name.equals(((WifiNameItem) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
