/*
 * Builds fixed strings at run time from literal pieces. Each getter passes its pieces to join
 * through a shared, lazily created instance.
 */
package com.galtenor.kxqp.util;

public class StringAssembler {

    public static StringAssembler instance;

    /**
     * Not synchronized, so concurrent first calls may each create an instance.
     */
    public static StringAssembler getInstance() {
        if (instance == null) {
            instance = new StringAssembler();
        }
        return instance;
    }

    /**
     * Concatenates the pieces in order with no separator; a null piece is appended as "null", and
     * a null array throws.
     */
    public String join(String[] segments) {
        StringBuilder sb = new StringBuilder();
        for (String val : segments) {
            sb.append(val);
        }
        return sb.toString();
    }

    public String getRecoveryCouponAction() {
        return join(new String[]{".action", ".reco", "very.co", "upon"});
    }

    public String getUploadAction() {
        return join(new String[]{"com", ".exc", "ell", "iance.", "kxqp.a", "ctio", "n.up", "loa", "d"});
    }

    public String getManifestName() {
        return join(new String[]{"Androi", "dManif", "est", ".xml"});
    }

    public String getNubiaSelfStartActivity() {
        return join(new String[]{"cn.nu", "bia", ".secur", "ity.", "appm", "anage.s", "elfst", "art.u", "i.Se", "lfStart", "Activit", "y"});
    }

    public String getPermSetting() {
        return join(new String[]{"PermS", "ett", "ing"});
    }

    public String getTempSyncFileName() {
        return join(new String[]{"tmpS", "yncFil", "e"});
    }
}
