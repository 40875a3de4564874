/*
 * Describes one available upgrade and optional rules for each package. isValid checks that the
 * fields needed to fetch and check the package are present.
 */
package com.lormetec.wskai.shortcut

class UpgradeInfo {

    var packageName: String ?= null

    var versionCode: String ?= null

    var url: String ?= null

    var md5: String ?= null

    var versionName: String ?= null

    var size: String ?= null

    var showDialog: String ?= null

    var content: String ?= null

    var targetUpdate: Int = 0

    var targetId: Int = 0

    var pkgConfigs: List<PkgConfig>? = null

    class PkgConfig {
        var pkgName: String ?= null
        var rule: PkgRule ?= null
    }

    /**
     * Every number defaults to 0, and ids is null until set.
     */
    class PkgRule {
        var start: Int = 0
        var end: Int = 0
        var level: Int = 0
        var ids: List<Int>? = null
    }

    fun isValid(): Boolean {
        // Only null fails here. Empty strings pass, and versionName, size and content are not
        // checked.
        return packageName != null && versionCode != null && url != null && md5 != null
    }

    override fun toString(): String {
        return "Upl(" +
                "pkg=$packageName, " +
                "vc=$versionCode, " +
                "url=$url, " +
                "md5=$md5, " +
                "vn=$versionName, " +
                "size=$size, " +
                "showDialog=$showDialog, " +
                "content=$content, " +
                "targetUpdate=$targetUpdate, " +
                "targetId=$targetId, " +
                "pkgConfigs=$pkgConfigs" +
                ")"
    }

}
