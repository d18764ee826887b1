// Stand-in for the Youbora library's Options (com.npaw.youbora.lib6, not served by Maven
// Central): keeps the analytics options the player core sets.
package com.npaw.youbora.lib6.plugin;

import java.util.HashMap;
import java.util.Map;

public class Options {
    private final Map<Integer, String> contentCustomDimensions = new HashMap<>();
    private String accountCode;
    private String contentTitle;
    private Boolean contentIsLive;
    private String contentResource;
    private String username;
    private String userType;

    public void setAccountCode(String accountCode) { this.accountCode = accountCode; }
    public void setContentTitle(String contentTitle) { this.contentTitle = contentTitle; }
    public Boolean getContentIsLive() { return contentIsLive; }
    public void setContentIsLive(Boolean contentIsLive) { this.contentIsLive = contentIsLive; }
    public String getContentResource() { return contentResource; }
    public void setContentResource(String contentResource) { this.contentResource = contentResource; }
    public void setUsername(String username) { this.username = username; }
    public void setUserType(String userType) { this.userType = userType; }

    public void setContentCustomDimension1(String value) { contentCustomDimensions.put(1, value); }
    public void setContentCustomDimension2(String value) { contentCustomDimensions.put(2, value); }
    public void setContentCustomDimension5(String value) { contentCustomDimensions.put(5, value); }
    public void setContentCustomDimension6(String value) { contentCustomDimensions.put(6, value); }
    public void setContentCustomDimension7(String value) { contentCustomDimensions.put(7, value); }
    public void setContentCustomDimension8(String value) { contentCustomDimensions.put(8, value); }
    public void setContentCustomDimension9(String value) { contentCustomDimensions.put(9, value); }
    public void setContentCustomDimension12(String value) { contentCustomDimensions.put(12, value); }
    public void setContentCustomDimension13(String value) { contentCustomDimensions.put(13, value); }
    public void setContentCustomDimension14(String value) { contentCustomDimensions.put(14, value); }
    public void setContentCustomDimension15(String value) { contentCustomDimensions.put(15, value); }
    public void setContentCustomDimension16(String value) { contentCustomDimensions.put(16, value); }
    public void setContentCustomDimension17(String value) { contentCustomDimensions.put(17, value); }
    public void setContentCustomDimension19(String value) { contentCustomDimensions.put(19, value); }
    public void setContentCustomDimension20(String value) { contentCustomDimensions.put(20, value); }
}
