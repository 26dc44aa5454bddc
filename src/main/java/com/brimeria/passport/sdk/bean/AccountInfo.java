package com.brimeria.passport.sdk.bean;

/**
 * The signed-in account, as the passport service describes it.
 */
public class AccountInfo {

    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
