// Stand-in for the channel's sign-in and billing SDK (not rebuilt here): the role that the SDK is told of.
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
    private final String text;

    public VivoRoleInfo(String roleId, String roleLevel, String roleName, String rolemId, String rolemName) {
        text = "roleId=" + roleId + " roleLevel=" + roleLevel + " roleName=" + roleName
                + " rolemId=" + rolemId + " rolemName=" + rolemName;
    }

    @Override
    public String toString() {
        return text;
    }
}
