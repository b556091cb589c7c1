// Stand-in for com.igexin.sdk.Tag (GeTui push SDK, not served by any registry): a push tag.
package com.igexin.sdk;

public class Tag {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
